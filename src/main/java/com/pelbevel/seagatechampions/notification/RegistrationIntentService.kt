/*
 * Registers the device's Firebase instance token with an Azure Notification Hub under a set of
 * tags, and records the resulting registration id and token in default shared preferences.
 * onHandleIntent reads the tags from the intent and waits for the Firebase instance id
 * asynchronously. It then calls register, which makes the blocking hub call on a new thread. The
 * saved firebaseToken lets later runs compare against the current token.
 */
package com.pelbevel.seagatechampions.notification

import android.app.IntentService
import android.content.Intent
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.microsoft.windowsazure.messaging.NotificationHub
import kotlin.concurrent.thread

class RegistrationIntentService : IntentService(tag) {

    override fun onHandleIntent(intent: Intent?) {
        // Intents without a TAGS array, such as the one sent on a new token, fall back to a
        // one-element array.
        val tags = intent?.extras?.getStringArray("TAGS") ?: arrayOf("")

        // This success listener may run after onHandleIntent has returned, and a failed instance
        // id task reaches no listener here.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(OnSuccessListener { instanceIdResult ->
            val prefs = PreferenceManager.getDefaultSharedPreferences(this)

            // This catches errors thrown before register's thread starts; register catches its own.
            try {
                Log.e(tag, "Registering for Notifications. Tags: ${tags.contentToString()}")
                if (prefs.getString("registrationId", null) == null) {
                    register(instanceIdResult, tags)
                }
                else {
                    // Compares the token saved by an earlier register call with the current one.
                    if (prefs.getString("firebaseToken", "") != instanceIdResult.token) {
                        register(instanceIdResult, tags)
                    }
                    else {
                        register(instanceIdResult, tags)
                    }
                }
            }
            catch (e: Exception) {
                Log.e(tag, "Failed to complete registration", e)
            }
        })

    }

    private fun register(instanceIdResult: InstanceIdResult, tags: Array<String>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // NotificationHub.register performs network I/O, so it runs on its own thread, and errors
        // there are logged inside this block rather than by the caller's catch.
        thread {
            try {
                val hub = NotificationHub(HubName, HubListenConnectionString, this)
                val registration = hub.register(instanceIdResult.token, *tags)
                val prefsEditor = prefs.edit()
                // Preferences are written only after the hub returns a registration, and apply
                // saves them asynchronously.
                prefsEditor.putString("registrationId", registration.registrationId)
                prefsEditor.putString("firebaseToken", instanceIdResult.token)
                prefsEditor.apply()
            }
            catch (e: Exception) {
                Log.e(tag, "Failed to complete registration", e)
            }
        }
    }


    companion object {
        private const val tag = "RegistrationIntentSvc"
        private const val HubName = "scp-prod-notification-hub"
        private const val HubListenConnectionString =
            "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_SHARED_ACCESS_KEY"
    }
}
