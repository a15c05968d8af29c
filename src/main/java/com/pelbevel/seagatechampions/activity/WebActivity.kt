/*
 * Hosts the main web page in a WebFragment and a menu page in a WebView inside the navigation
 * drawer's header. On creation it first restores saved cookies, then adds the fragment only on
 * first creation and wires the shared view model: a logout signal launches login, and any URL
 * change reloads the menu page. Links tapped in the menu are never opened in the menu itself; they
 * close the drawer and load in the main fragment. The back key steps through the fragment's
 * history before finishing the activity.
 */
package com.pelbevel.seagatechampions.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.pelbevel.seagatechampions.Champions
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.databinding.ActivityMainBinding
import com.pelbevel.seagatechampions.fragment.WebFragment
import com.pelbevel.seagatechampions.model.WebViewModel
import com.pelbevel.seagatechampions.web.SeagateWebChromeClient
import com.pelbevel.seagatechampions.web.SeagateWebViewClient

/**
 * Preference key for a string set of saved cookie strings, read by applyCookies.
 */
private const val cookiesKey = "appCookies"

@SuppressLint("SetJavaScriptEnabled")
class WebActivity : BaseActivity() {

    lateinit var binding: ActivityMainBinding

    private val tag = "WebActivity"
    private var menuWebFragment: WebFragment? = null
    var webFragment: WebFragment? = null
    private var webViewModel: WebViewModel? = null

    companion object {
        /**
         * Intent extra key for a URL string that onCreate loads into the main fragment.
         */
        const val EXTRA_URI = "EXTRA_URI"
    }

    /**
     * Keeps the newest intent so later reads of intent return it; onCreate does not run again
     * here, so this method does not load an EXTRA_URI it carries.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun getTag(): String {
        return tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.includeLayout.toolbar)

        val config = Champions.config
        title = getString(R.string.app_name)
        // Runs before either WebView loads, so their first requests can carry the restored
        // cookies.
        applyCookies(config?.url ?: "")

        val action = intent.action
        val data = intent.data

        Log.e(tag, "[ ACTION ] $action")
        Log.e(tag, "[ DATA ] $data")

        // A recreated activity keeps the retained fragment that it restores.
        webFragment = supportFragmentManager.findFragmentById(R.id.container) as WebFragment? ?: WebFragment()
        menuWebFragment = WebFragment()

        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would put a second one in the container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, webFragment!!)
                .commit()
        }


        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_menu)
        }

        val menuWebView: WebView =
            binding.navView.getHeaderView(0).findViewById(R.id.menuWebView)

        val webViewModel = ViewModelProvider(this).get(WebViewModel::class.java)
        webViewModel.logout().observe(this) {
            if (it == true) {
                launchLogin()
            }
        }

        // The emitted value is ignored; any change simply reloads the menu page.
        webViewModel.url().observe(this) {
            config?.menuUrl?.let { menuWebView.loadUrl(it) }
        }

        this.webViewModel = webViewModel

        menuWebView.settings.javaScriptEnabled = true
        menuWebView.settings.domStorageEnabled = true
        menuWebView.settings.userAgentString += " SCP.App.Android/1.193-RELEASE"
        menuWebView.webViewClient = object : SeagateWebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.toString()?.let { handleUrl(it) }
                Log.e(tag, "SHOULD OVERRIDE ${request?.url}")
                // Returning true stops the menu WebView from navigating itself, and both overloads
                // route through handleUrl so every API level behaves the same.
                return true
            }

            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                url?.let { handleUrl(it) }
                Log.e(tag, "SHOULD OVERRIDE $url")
                return true
            }

            private fun handleUrl(url: String) {
                // The menu's own URL is skipped, so loading it neither closes the drawer nor
                // changes the main page.
                if (url != config?.menuUrl) {
                    binding.drawerLayout.closeDrawer(Gravity.START)
                    webFragment?.loadUrl(url)
                }
            }
        }
        menuWebView.webChromeClient = object : SeagateWebChromeClient(this) {}

        config?.menuUrl?.let { menuWebView.loadUrl(it) }

        val uri = intent.extras?.getString(EXTRA_URI)
        // The fragment's WebView exists only once the activity has started.
        uri?.let { binding.root.post { webFragment?.loadUrl(it) } }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button shows the menu icon set above, so it opens the drawer instead of
        // navigating up.
        if (item.itemId == android.R.id.home) {
            binding.drawerLayout.openDrawer(Gravity.START)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Any key other than back, or any action other than key-down, gets the default handling.
        if (event?.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event)
        }

        // A local copy lets the null check smart-cast the mutable property.
        val webFragment = webFragment

        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack()
        } else {
            finish()
        }

        return true
    }

    /**
     * All existing cookies are removed first so that only the saved set is applied; for example, a
     * stored set of two cookie strings gives two setCookie calls for url, and a missing key gives
     * an empty set, so no cookie is set.
     */
    private fun applyCookies(url: String) {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().setAcceptCookie(true)
        val cookies = PreferenceManager
            .getDefaultSharedPreferences(applicationContext)
            .getStringSet(cookiesKey, null).orEmpty()
        for (cookie in cookies) {
            CookieManager.getInstance().setCookie(url, cookie)
        }
    }
}
