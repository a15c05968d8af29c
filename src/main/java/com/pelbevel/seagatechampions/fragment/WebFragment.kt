/*
 * Hosts the app's main WebView in a fragment, sets it up and routes its navigation: sign-out and
 * root URLs call attemptLogout on the activity-scoped WebViewModel, URLs with no path open the
 * launcher, and popup windows get a second WebView that either hands allowed URLs to the main view
 * or opens them in a custom tab. File uploads run in a fixed order. onShowFileChooser stores the
 * page's callback and chooser intent, then asks for camera permission. onRequestPermissionsResult
 * opens a chooser, with a camera option only if permission was granted. onActivityResult then
 * passes the picked or captured Uri to the callback and clears it. photoPath carries the captured
 * image's location from the chooser launch to the result, and the host activity must be a
 * WebActivity.
 */
package com.pelbevel.seagatechampions.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebView.WebViewTransport
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider

import com.pelbevel.seagatechampions.Champions
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.activity.WebActivity
import com.pelbevel.seagatechampions.model.WebViewModel
import com.pelbevel.seagatechampions.web.AndroidWebAppInterface
import com.pelbevel.seagatechampions.web.SeagateWebChromeClient
import com.pelbevel.seagatechampions.web.SeagateWebViewClient

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Locale

class WebFragment : BaseFragment() {

    /**
     * Request codes that tell the camera-permission callback apart from the chooser result; each
     * is handled only by this fragment's own overrides.
     */
    companion object {
        private const val FILECHOOSER_RESULTCODE = 1
        private const val CAMERA_PERMISSION_REQUEST_CODE = 2
    }

    private val logTag: String = "WebFragment"

    override fun getLogTag(): String = logTag

    override val layout: Int = R.layout.fragement_web

    /**
     * A "file:" URI of the last temp image made for camera capture, used in onActivityResult when
     * the result has no data string.
     */
    private var photoPath = ""

    private var webView: WebView? = null

    /**
     * Scoped to the activity, so it is the same instance the host activity and its other fragments
     * get from ViewModelProvider.
     */
    var webViewModel: WebViewModel? = null

    /**
     * The page's pending upload callback; only one is held at a time, and it is set to null once
     * answered so it gets exactly one value.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null

    /**
     * Built from the page's FileChooserParams; it must be set before startFileChooserIntent runs,
     * because that method reads it with !!.
     */
    var fileManagerIntent: Intent? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty grantResults (an interrupted request) does nothing, so no chooser opens and
        // uploadMessage stays pending until the next onShowFileChooser answers it with null; a
        // denial still opens the chooser, only without the camera option.
        when (requestCode) {
            CAMERA_PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty())
                startFileChooserIntent(
                    grantResults[0] == PackageManager.PERMISSION_GRANTED
                )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != uploadMessage) {
                // An OK result with a data string gives that Uri. An OK result without one, which
                // is what a camera writing to EXTRA_OUTPUT returns, gives photoPath. Any other
                // result gives null, which the WebView treats as a cancelled upload.
                if (resultCode == RESULT_OK) {
                    uploadMessage!!.onReceiveValue(
                        if (data?.dataString == null)
                            arrayOf(Uri.parse(photoPath))
                        else
                            arrayOf(Uri.parse(data!!.dataString))
                    )
                } else {
                    uploadMessage!!.onReceiveValue(null)
                }

                // Cleared so a later result or the next onShowFileChooser does not answer the same
                // callback twice.
                uploadMessage = null
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Builds a system chooser with fileManagerIntent as the main target and the capture intent, if
     * any, offered as an extra initial choice.
     */
    private fun startFileChooserIntent(takePhoto: Boolean) {
        var takePhotoIntent = arrayOf<Intent>()
        if (takePhoto) {
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also {
                try {
                    // A temp file and EXTRA_OUTPUT are attached only when some camera app resolves
                    // the intent, but the intent is still added to the choices either way.
                    if (it.resolveActivity(requireActivity().packageManager) != null) {
                        val photoFile = createImageFile()
                        it.putExtra("PhotoPath", photoPath)
                        photoPath = "file:" + photoFile.absolutePath
                        it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // FileProvider.getUriForFile needs the authority packageName +
                        // ".fileprovider" to match a provider the app declares, otherwise it
                        // throws IllegalArgumentException.
                        it.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(
                                requireContext(),
                                "${requireContext().applicationContext.packageName}.fileprovider",
                                photoFile
                            )
                        )
                    }
                    takePhotoIntent = takePhotoIntent.plus(it)
                } catch (exception: IOException) {
                    Log.e(logTag, "Unable to create Image File", exception)
                }
            }
        }
        Intent(Intent.ACTION_CHOOSER).apply {
            putExtra(Intent.EXTRA_INTENT, fileManagerIntent!!)
            putExtra(Intent.EXTRA_TITLE, "Image Chooser")
            putExtra(Intent.EXTRA_INITIAL_INTENTS, takePhotoIntent)
            // The outcome comes back in onActivityResult under FILECHOOSER_RESULTCODE.
            startActivityForResult(this, FILECHOOSER_RESULTCODE)
        }
    }


    @SuppressLint("AddJavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(layout, container, false)
        val config = Champions.config
        webViewModel = ViewModelProvider(requireActivity())[WebViewModel::class.java]
        // Keeps this fragment instance, and with it the WebView field, across configuration
        // changes.
        retainInstance = true
        webView = rootView?.findViewById(R.id.webView)
        webView?.apply {
            settings.apply {
                this.javaScriptEnabled = true
                this.domStorageEnabled = true
                this.builtInZoomControls = true
                this.displayZoomControls = false
                this.minimumFontSize = 1
                this.minimumLogicalFontSize = 1
                // Every load goes to the network instead of the HTTP cache.
                this.cacheMode = WebSettings.LOAD_NO_CACHE
                // Lets target=_blank links and window.open reach onCreateWindow below instead of
                // loading in this view.
                this.setSupportMultipleWindows(true)
                this.userAgentString = "${this.userAgentString} SCP.App.Android/1.193-RELEASE"
            }
            // Throws ClassCastException if the fragment is hosted by any activity other than
            // WebActivity.
            val webActivity = activity as WebActivity
            // Page JavaScript reaches AndroidWebAppInterface as window.android.
            addJavascriptInterface(AndroidWebAppInterface(webActivity), "android")
            webViewClient = object : SeagateWebViewClient() {

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url.toString()
                    if (url == "${config?.url}signout") {
                        webViewModel?.attemptLogout()
                        return true
                    }

                    if (url == config?.url) {
                        webViewModel?.attemptLogout()
                        return true
                    }

                    val normalized = request?.url.toString().lowercase(Locale.ENGLISH)
                    if (normalized.startsWith("${config?.url}?returnurl=")) {
                        webViewModel?.attemptLogout()
                        return true
                    }

                    Log.e(logTag, "SIZE: ${request?.url?.pathSegments?.size}")
                    if (request?.url?.pathSegments?.size == 0) {
                        launchLauncher()
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // The older String overload applies the same sign-out, root and no-path rules but
                // has no returnurl check.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    if (url.toString() == "${config?.url}signout") {
                        webViewModel?.attemptLogout()
                        return true
                    }

                    if (url.toString() == config?.url) {
                        webViewModel?.attemptLogout()
                        return true
                    }

                    val uri = Uri.parse(url)
                    Log.e(logTag, "SIZE: ${uri.pathSegments?.size}")
                    if (uri.pathSegments?.size == 0) {
                        launchLauncher()
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }

                // The progress bar is looked up on the activity each time, so it does nothing if
                // the fragment is detached or the layout lacks it.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    activity?.findViewById<ProgressBar>(R.id.webProgressBar)?.visibility =
                        View.VISIBLE
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    activity?.findViewById<ProgressBar>(R.id.webProgressBar)?.visibility =
                        View.INVISIBLE
                    webViewModel?.url("")
                }

            }
            webChromeClient = object : SeagateWebChromeClient(requireActivity()) {
                // Removes the portal prefix from the page title, and falls back to the app name
                // when the view or its title is null.
                override fun onReceivedTitle(view: WebView?, title: String) {
                    activity?.apply {
                        this.title = view?.title?.replace(
                            "Partner Training Portal - ",
                            ""
                        ) ?: getString(R.string.app_name)
                    }
                }

                // Hands a new WebView back to the engine through the WebViewTransport in
                // resultMsg; sendToTarget completes the handoff, and returning true reports that a
                // window was made.
                override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                    Log.e("SeagateWebChromeClient", "[ ON CREATE WINDOW ] $isDialog $isUserGesture")
                    val newWebView = WebView(requireActivity())
                    newWebView.settings.javaScriptEnabled = true
                    newWebView.webViewClient = object : WebViewClient() {
                        // For https on the first host, download, store-launch and OAuth-authorize
                        // URLs load only in the popup, while other URLs there are also loaded in
                        // the main view. Any URL on the second host, with any scheme, is loaded in
                        // the main view. Everything else opens in a custom tab and returning true
                        // stops it loading in the popup.
                        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                            val newUrl = request?.url.toString()
                            if (isUrlOnHost(newUrl, "https", "learn.vendor.example")) {
                                return when {
                                    newUrl.endsWith("/download", true) -> false
                                    newUrl.endsWith("/store/launch", true) -> false
                                    newUrl.contains("/oauth/authorize", true) -> false
                                    else -> {
                                        this@apply.loadUrl(newUrl)
                                        false
                                    }
                                }
                            }
                            if (isUrlOnHost(newUrl, null, "partner-hub.example")) {
                                this@apply.loadUrl(newUrl)
                                return false
                            }
                            val context = newWebView.context
                            launchCustomTab(context, newUrl)
                            return true// true Can OPEN new browser
                        }

                        // This overload has no OAuth or second-host rules, so those URLs open in a
                        // custom tab here.
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            if (url == null) return false
                            if (isUrlOnHost(url, "https", "learn.vendor.example")) {
                                return if (url.endsWith("/download", true)) {
                                    false
                                } else if (url.endsWith("/store/launch", true)) {
                                    false
                                } else {
                                    this@apply.loadUrl(url)
                                    false
                                }
                            }
                            val context = newWebView.context
                            launchCustomTab(context, url)
                            return true // true Can OPEN new browser
                        }
                    }
                    val transport = resultMsg.obj as WebViewTransport
                    transport.webView = newWebView
                    resultMsg.sendToTarget()
                    return true
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: WebChromeClient.FileChooserParams?
                ): Boolean {
                    // Any earlier pending callback is answered with null first, since the WebView
                    // expects each callback to get exactly one value before another chooser
                    // starts.
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = filePathCallback
                    fileManagerIntent = fileChooserParams!!.createIntent()
                    requestPermissions(
                        arrayOf(Manifest.permission.CAMERA),
                        CAMERA_PERMISSION_REQUEST_CODE
                    )
                    // Returning true takes ownership of filePathCallback, so it must be answered
                    // later through onActivityResult.
                    return true
                }

            }
            // The home page loads only when both config and homeUrl are non-null; otherwise the
            // view stays blank.
            if (config != null) {
                config.homeUrl?.let { url -> loadUrl(url) }
            }
            Log.e(logTag, "Loading URL: ....")
        }

        return rootView
    }

    /**
     * These delegates are no-ops, and canGoBack returns false, until onCreateView has set webView.
     */
    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun canGoBack(): Boolean {
        return webView?.canGoBack() ?: false
    }

    fun goBack() {
        webView?.goBack()
    }

    private fun isUrlOnHost(url: String, scheme: String?, host: String): Boolean {
        val uri = Uri.parse(url)
        if (scheme != null && !scheme.equals(uri.scheme, true)) return false
        return host.equals(uri.host, true)
    }

    /**
     * Creates a file such as "JPEG_<timestamp>_<random>.jpg" in the external cache directory, or
     * in the default temp directory if that directory is null. It throws IOException when the file
     * cannot be created.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = DateFormat.format("yyyyMMdd_HHmmss", Date())
        val imageFileName = String.format("JPEG_%s_", timeStamp)
        return File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            requireContext().externalCacheDir /* directory */
        )
    }
}
