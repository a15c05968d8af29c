/*
 * Lets page JavaScript collapse and restore the activity's app bar: hideToolbar stores its layout
 * height in appBarHeight and zeroes it, and showToolbar writes it back. Both post to the UI
 * thread, as JavaScript interface calls arrive on another thread.
 */
package com.pelbevel.seagatechampions.web

import android.webkit.JavascriptInterface
import com.google.android.material.appbar.AppBarLayout
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.activity.WebActivity

class AndroidWebAppInterface (private val activity: WebActivity) {

    // Toolbar height saved while it is hidden; null while it is shown
    private var appBarHeight: Int? = null

    @JavascriptInterface
    fun showToolbar () {
        activity.runOnUiThread {
            // With no prior hide there is nothing to restore, so nothing changes.
            if (appBarHeight != null) {
                val appBarLayout: AppBarLayout = activity.findViewById(R.id.appBarLayout)
                val layoutParams = appBarLayout.layoutParams
                layoutParams.height = appBarHeight as Int
                appBarLayout.layoutParams = layoutParams
                appBarHeight = null
            }
        }
    }

    @JavascriptInterface
    fun hideToolbar () {
        activity.runOnUiThread {
            val appBarLayout: AppBarLayout = activity.findViewById(R.id.appBarLayout)
            val layoutParams = appBarLayout.layoutParams
            // Only the first hide saves, so a repeated hide cannot store 0 over the height.
            if (appBarHeight == null) {
                appBarHeight = layoutParams.height
            }
            layoutParams.height = 0
            appBarLayout.layoutParams = layoutParams
        }
    }

}
