/*
 * Helpers for Robolectric tests. waitFor runs the tasks queued on the main looper and then polls
 * for a result that other threads produce. request builds a fixed main-frame GET request with a
 * gesture, the kind a WebView client receives for a link.
 */
package com.pelbevel.seagatechampions

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [get] gives a value, or null after [seconds]: the API's answers and
 * the instance token arrive from other threads.
 */
fun <T : Any> waitFor(seconds: Int = 5, get: () -> T?): T? {
    // Each round sleeps 10 ms, so the default 5 seconds allows 500 polls.
    repeat(seconds * 100) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        Thread.sleep(10)
    }
    return null
}

/** The request a WebView hands its client for a link. */
fun request(url: String) = object : WebResourceRequest {
    override fun getUrl(): Uri = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}
