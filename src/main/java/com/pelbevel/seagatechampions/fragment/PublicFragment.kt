/*
 * Shows a web page in a WebView and inflates the layout through view binding instead of the base
 * inflation. The page address is read from the "uri" argument. The WebView runs JavaScript with
 * DOM storage and bypasses the cache. It also appends an app marker to its user agent, and its
 * chrome client copies each received page title into the host activity's title.
 */
package com.pelbevel.seagatechampions.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.databinding.FragementWebBinding

class PublicFragment : BaseFragment() {
    override val layout: Int
        get() = R.layout.fragement_web
    private val logTag: String = "WebFragment"

    override fun getLogTag(): String = logTag

    /**
     * Holds the WebView found by the latest onCreateView, or null when that layout has none.
     */
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragementWebBinding.inflate(inflater,container,false)
        val rootView = binding.root
        // The instance is kept across configuration changes, but its view is still rebuilt, so
        // this method runs again and reloads the argument URL.
        retainInstance = true
        // A layout without webView gives a view with no page loaded.
        val webView: WebView? = rootView.findViewById(R.id.webView)
        this.webView = webView
        if (webView != null) {
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
            // A minimum of 1 lets page styles shrink text almost without limit.
            webView.settings.minimumFontSize = 1
            webView.settings.minimumLogicalFontSize = 1
            // LOAD_NO_CACHE fetches every resource from the network and ignores cached copies.
            webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
            webView.settings.setSupportMultipleWindows(true)
            webView.settings.userAgentString = webView.settings.userAgentString.plus(" SCP.App.Android/1.193-RELEASE")
            webView.webChromeClient = object : WebChromeClient() {
                // For example, "Seagate Training Portal - Courses" becomes "Courses", and other
                // titles pass through unchanged. Once the fragment is detached, activity is null
                // and the update is skipped.
                override fun onReceivedTitle(view: WebView?, title: String) {
                    // Strip the portal prefix from the page title
                    activity?.title = title.replace("Seagate Training Portal - ","")
                }
            }
            // An empty client keeps link navigation inside this WebView instead of handing it to
            // another app.
            webView.webViewClient = object : WebViewClient() {

            }
            // If either the bundle or its "uri" key is missing, no page is loaded.
            if(arguments != null){
                val url = arguments?.getString("uri")
                url?.let {
                    webView.loadUrl(url)
                }
            }
        }

        return rootView
    }

}
