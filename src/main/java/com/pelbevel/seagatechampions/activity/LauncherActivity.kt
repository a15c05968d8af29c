/*
 * Entry screen that routes the user by stored credentials: with no refresh token it goes straight
 * to login, otherwise it asks LauncherViewModel to refresh. Observers for tags and status are
 * attached first, then attemptRefresh starts the refresh. A SUCCESS status opens the web screen,
 * and any other status returns to login.
 */
package com.pelbevel.seagatechampions.activity

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.model.LauncherViewModel
import com.pelbevel.seagatechampions.model.LauncherViewStatus

class LauncherActivity : BaseActivity() {

    override fun getTag(): String = tag
    private val tag = "LauncherActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        val refreshToken = getSharedPreferences(getString(R.string.preference_auth), Context.MODE_PRIVATE)
                .getString(getString(R.string.preference_auth_refresh_token), "")
        // A missing key, which yields the empty default, and a stored empty string both count as
        // signed out.
        if(refreshToken.isNullOrEmpty()) {
            Log.e(tag, "No Refresh Token")
            launchLogin()
        } else {
            val model = ViewModelProvider(this).get(LauncherViewModel::class.java)
            model.tags.observe(this) { tags ->
                if(!tags.isNullOrEmpty()) {
                    registerNotificationTags(tags)
                }
            }
            model.status.observe(this) {
                if(it == LauncherViewStatus.SUCCESS) {
                    Log.e(tag, "Refresh Token success")
                    launchWeb()
                } else {
                    Log.e(tag, "Refresh Token failure")
                    launchLogin()
                }
            }
            model.attemptRefresh(refreshToken)
        }
        super.onCreate(savedInstanceState)
    }
}
