/*
 * Checks PublicActivity on one registration page. The page comes from the EXTRA_URI extra or from
 * an ACTION_VIEW intent's data. The received page title is shortened into the activity title, and
 * Up is handled with LoginActivity as the declared parent.
 */
package com.pelbevel.seagatechampions

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.core.app.NavUtils
import com.pelbevel.seagatechampions.activity.LoginActivity
import com.pelbevel.seagatechampions.activity.PublicActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class PublicPageTest {

    private val app = RuntimeEnvironment.getApplication()
    private val page = "http://localhost:8080/registration"

    private fun open(intent: Intent) = Robolectric.buildActivity(PublicActivity::class.java, intent).setup().get()

    @Test
    fun loadsItsUriShowsTitleAndGoesUpToSignIn() {
        val activity = open(Intent(app, PublicActivity::class.java).putExtra(PublicActivity.EXTRA_URI, page))
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertEquals(page, shadowOf(webView).lastLoadedUrl)

        // A page title with a prefix, then " - ", then "Registration" becomes just "Registration"
        // as the activity title.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Seagate Training Portal - Registration")
        assertEquals("Registration", activity.title)

        // Up goes to the declared parent; the system, not Robolectric, then finishes down to it.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        // The parent comes from the activity's declared parent in the manifest, read through
        // NavUtils.
        assertEquals(LoginActivity::class.java.name, NavUtils.getParentActivityIntent(activity)?.component?.className)
    }

    @Test
    fun viewIntentLoadsItsData() {
        // No extra here: the uri comes from the intent's data.
        val activity = open(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
        assertEquals(page, shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
