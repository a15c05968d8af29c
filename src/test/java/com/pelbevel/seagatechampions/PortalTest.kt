/*
 * Exercises WebActivity's portal and menu WebViews, drawer, back key, link routing, pop-up
 * windows, file input and JavaScript bridge. Shadows record loads in place of real page loads. A
 * client's shouldOverrideUrlLoading returns true when the app handles a link itself and false when
 * the WebView loads it. Work posted to the main looper runs only when a test idles it.
 */
package com.pelbevel.seagatechampions

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.pelbevel.seagatechampions.activity.LauncherActivity
import com.pelbevel.seagatechampions.activity.LoginActivity
import com.pelbevel.seagatechampions.activity.WebActivity
import com.pelbevel.seagatechampions.web.AndroidWebAppInterface
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PortalTest {

    private val app = RuntimeEnvironment.getApplication()
    private val url = "http://localhost:8080/"

    /**
     * setup runs create, start, resume and visible. A null intent makes Robolectric supply a plain
     * one for WebActivity, which then loads the home page.
     */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

    private fun WebActivity.portal() = findViewById<WebView>(R.id.webView)

    /**
     * nextStartedActivity removes the intent it returns, so each call sees only screens started
     * since the last call, and null means none.
     */
    private fun startedScreen(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun portalGetsCookiesHomeAndMenuAndNavigates() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putStringSet("appCookies", setOf("session=abc; Path=/")).commit()
        val activity = open()
        val portal = shadowOf(activity.portal())
        val menuWebView = activity.findViewById<WebView>(R.id.menuWebView)
        val menu = shadowOf(menuWebView)
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerLayout)!!
        // Robolectric draws no frames: the drawer's slide is stepped here.
        fun settle() = repeat(30) {
            // Thirty 20 ms steps give 600 ms of looper time. computeScroll after each step moves
            // the drawer along its scroller, so the slide has ended by the last step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            drawer.computeScroll()
        }

        // CookieManager returns only name=value pairs, so the stored header "session=abc; Path=/"
        // reads back as "session=abc".
        assertEquals("session=abc", CookieManager.getInstance().getCookie(url))
        assertEquals(url + "home", portal.lastLoadedUrl)
        assertEquals(url + "menu", menu.lastLoadedUrl)

        activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        settle()
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        // The portal's next page finishes loading, which reloads the menu.
        portal.performSuccessfulPageLoadClientCallbacks()
        // Replacing the menu's last URL with about:blank means the url + "menu" check below can
        // only pass through a reload after this point.
        menuWebView.loadUrl("about:blank")
        // true: the menu's client handles the link itself, loading it in the portal and closing
        // the drawer instead of navigating the menu.
        assertTrue(menu.webViewClient.shouldOverrideUrlLoading(menuWebView, request(url + "courses")))
        settle()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        assertEquals(url + "courses", portal.lastLoadedUrl)
        assertEquals(url + "menu", menu.lastLoadedUrl)

        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        // setCanGoBack sets what canGoBack returns. With history, the back key calls goBack once
        // and the activity stays; without history, it finishes the activity.
        portal.setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertEquals(1, portal.goBackInvocations)
        assertFalse(activity.isFinishing)
        portal.setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        assertTrue(activity.isFinishing)

        // A page given in the intent loads in place of the home page.
        val intent = Intent(app, WebActivity::class.java).putExtra(WebActivity.EXTRA_URI, url + "news")
        val opened = open(intent)
        // The intent's page is loaded by a task posted to the main looper, so the looper is idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(url + "news", shadowOf(opened.portal()).lastLoadedUrl)
    }

    @Test
    fun signOutLinksOpenSignInAndPathlessLinksRestart() {
        val activity = open()
        val portal = activity.portal()
        val client = shadowOf(portal).webViewClient
        // Three sign-out forms: a signout path, the base url with path "/", and the base url with
        // a ReturnUrl query. Each is handled by the app and, once posted work runs, starts
        // LoginActivity.
        for (link in listOf(url + "signout", url, url + "?ReturnUrl=%2Fhome")) {
            assertTrue(client.shouldOverrideUrlLoading(portal, request(link)))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(link, LoginActivity::class.java.name, startedScreen(activity))
        }
        // Without its trailing slash the base url has an empty path, and it restarts at
        // LauncherActivity, started without idling the looper.
        assertTrue(client.shouldOverrideUrlLoading(portal, request("http://localhost:8080")))
        assertEquals(LauncherActivity::class.java.name, startedScreen(activity))

        // An ordinary portal path returns false so the WebView loads it, and no screen is started.
        assertFalse(client.shouldOverrideUrlLoading(portal, request(url + "courses")))
        assertNull(startedScreen(activity))
    }

    @Test
    fun popUpLinksLoadInPortalOrOpenCustomTab() {
        val activity = open()
        val portal = activity.portal()
        // onCreateWindow gets a Message whose obj is this transport. The chrome client puts the
        // new pop-up WebView into it, which is read back below.
        val transport = portal.WebViewTransport()
        shadowOf(portal).webChromeClient.onCreateWindow(
            portal, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)
        )
        val popUp = transport.webView
        val client = shadowOf(popUp).webViewClient

        // The pop-up does not keep links to these two hosts: its client returns false and the link
        // loads in the portal instead.
        for (link in listOf("https://learn.vendor.example/course/7", "http://partner-hub.example/deals")) {
            assertFalse(client.shouldOverrideUrlLoading(popUp, request(link)))
            assertEquals(link, shadowOf(portal).lastLoadedUrl)
        }
        // These paths on the first host stay in the pop-up, so the portal's last URL is still the
        // previous host's page.
        for (stays in listOf("/file/download", "/store/launch", "/oauth/authorize?client=1")) {
            assertFalse(client.shouldOverrideUrlLoading(popUp, request("https://learn.vendor.example$stays")))
        }
        assertEquals("http://partner-hub.example/deals", shadowOf(portal).lastLoadedUrl)

        // Any other host is handled by the app and opened as an intent aimed at the
        // com.android.chrome package, with the link as its data.
        assertTrue(client.shouldOverrideUrlLoading(popUp, request("https://elsewhere.example/page")))
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.chrome", tab.`package`)
        assertEquals(Uri.parse("https://elsewhere.example/page"), tab.data)
    }

    @Test
    fun fileInputAsksForCameraThenGivesPickedFileOrPhotoOrNothing() {
        val capture = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Capture" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture)
        val picker = Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("*/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = picker
        }

        fun choose(result: Int, data: Intent?): Array<Uri>? {
            val activity = open()
            val portal = activity.portal()
            // Starts as an empty array rather than null, so a null after the result proves the
            // callback was called with null.
            var received: Array<Uri>? = arrayOf()
            val callback = ValueCallback<Array<Uri>> { received = it }
            assertTrue(shadowOf(portal).webChromeClient.onShowFileChooser(portal, callback, params))
            val request = shadowOf(activity).lastRequestedPermission
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
            val chooser = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            assertEquals(picker, chooser.getParcelableExtra(Intent.EXTRA_INTENT))
            val photo = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.single() as Intent
            val output = photo.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            assertEquals("com.pelbevel.seagatechampions.fileprovider", output.authority)
            shadowOf(activity).receiveResult(chooser, result, data)
            return received
        }

        val picked = Uri.parse("content://files/report.pdf")
        assertArrayEquals(arrayOf(picked), choose(Activity.RESULT_OK, Intent().setData(picked)))
        // With RESULT_OK and no data the photo comes back as a file uri inside externalCacheDir,
        // not as the content uri the camera was given.
        val photo = choose(Activity.RESULT_OK, null)!!.single()
        assertEquals("file", photo.scheme)
        assertTrue(photo.path!!.startsWith(app.externalCacheDir!!.path))
        assertNull(choose(Activity.RESULT_CANCELED, null))
    }

    @Test
    fun bridgeHidesAndShowsAppBar() {
        val activity = open()
        val bridge = shadowOf(activity.portal()).getJavascriptInterface("android") as AndroidWebAppInterface
        val appBar = activity.findViewById<View>(R.id.appBarLayout)
        val height = appBar.layoutParams.height

        // The height is read straight after each call, so hiding sets the app bar's height to 0 at
        // once and showing restores the height it had before.
        bridge.hideToolbar()
        assertEquals(0, appBar.layoutParams.height)
        bridge.showToolbar()
        assertEquals(height, appBar.layoutParams.height)
    }
}
