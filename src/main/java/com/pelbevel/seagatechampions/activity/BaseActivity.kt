/*
 * Abstract activity base that logs every lifecycle callback under the subclass's getTag value and
 * offers shared helpers for navigation, push-tag registration and sign-out cleanup. Subclasses
 * supply only the tag. The web and login helpers replace the whole task, while the public screen
 * is stacked on top of the current one. clearPreferences wipes three preference stores
 * synchronously.
 */
package com.pelbevel.seagatechampions.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.notification.RegistrationIntentService

abstract class BaseActivity : AppCompatActivity() {

    protected abstract fun getTag(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(getTag(), "[ ON CREATE ]")
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        Log.e(getTag(), "[ ON POST CREATE ]")
    }

    override fun onRestart() {
        super.onRestart()
        Log.e(getTag(), "[ ON RESTART ]")
    }

    override fun onStart() {
        super.onStart()
        Log.e(getTag(), "[ ON START ]")
    }

    override fun onResume() {
        super.onResume()
        Log.e(getTag(), "[ ON RESUME ]")
    }

    override fun onPostResume() {
        super.onPostResume()
        Log.e(getTag(), "[ ON POST RESUME ]")
    }

    override fun onPause() {
        super.onPause()
        Log.e(getTag(), "[ ON PAUSE ]")
    }

    override fun onStop() {
        super.onStop()
        Log.e(getTag(), "[ ON STOP ]")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(getTag(), "[ ON DESTROY ]")
    }

    fun launchWeb() {
        val intent = Intent(this, WebActivity::class.java)
        // NEW_TASK combined with CLEAR_TASK finishes every activity in the current task before the
        // target starts, so Back cannot return to the screen that launched it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun launchLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    fun launchPublic(uri: String) {
        val intent = Intent(this, PublicActivity::class.java)
        intent.putExtra(PublicActivity.EXTRA_URI, uri)
        startActivity(intent)
    }

    /**
     * The array travels to RegistrationIntentService as the TAGS extra; that service decides how
     * the tags are registered.
     */
    fun registerNotificationTags(tags: Array<String>) {
        startService(Intent(this, RegistrationIntentService::class.java).putExtra("TAGS", tags))
    }

    fun clearPreferences() {
        PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().apply {
            clear()
            // commit writes synchronously, so the cleared values are already persisted when this
            // method returns, unlike apply.
            commit()
        }

        getSharedPreferences(getString(R.string.preference_auth), Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }

        // A store literally named auth is cleared separately from the one named by the
        // preference_auth resource.
        getSharedPreferences("auth", Context.MODE_PRIVATE).edit().apply {
            clear()
            commit()
        }
    }
}
