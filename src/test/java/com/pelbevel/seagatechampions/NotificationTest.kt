/*
 * Drives the messaging service and the registration service directly. Messages are filtered by
 * their "type" data: only "message" posts a notification, built from "title", "message" and
 * "callToAction", whose tap opens WebActivity. A new token starts RegistrationIntentService. Given
 * tags, that service stores the hub registration id and the current token in the default
 * preferences.
 */
package com.pelbevel.seagatechampions

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.pelbevel.seagatechampions.activity.WebActivity
import com.pelbevel.seagatechampions.notification.RegistrationIntentService
import com.pelbevel.seagatechampions.notification.SeagateFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system NotificationManager, which records every posted notification.
     * Robolectric builds a fresh application for each test, so the record starts empty.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    @Test
    fun messagePostsNotificationOpeningPortalAndOtherTypesPostNone() {
        val service = Robolectric.buildService(SeagateFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage(mapOf("type" to "survey", "message" to "Ignored")))
        // A type other than "message" posts nothing, even when it carries a message text.
        assertEquals(0, notifications.allNotifications.size)

        service.onMessageReceived(
            RemoteMessage(mapOf("type" to "message", "title" to "New course", "message" to "Learn more", "callToAction" to "Open"))
        )
        val notification = notifications.allNotifications.single()
        assertEquals("New course", shadowOf(notification).contentTitle)
        assertEquals("Learn more", shadowOf(notification).contentText)
        assertEquals("Open", notification.actions.single().title)
        // contentIntent is a PendingIntent, and its shadow exposes the Intent it wraps.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(WebActivity::class.java.name, opens.component?.className)
    }

    @Test
    fun newTokenStartsRegistration() {
        val service = Robolectric.buildService(SeagateFirebaseMessagingService::class.java).create().get()
        service.onNewToken("token")
        assertEquals(RegistrationIntentService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun registrationStoresHubRegistrationAndToken() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // The tags travel under the "TAGS" extra, the same key SignInTest reads from the
        // registration service started after a grant.
        val intent = Intent(app, RegistrationIntentService::class.java).putExtra("TAGS", arrayOf("partners"))

        // startCommand delivers the intent with flags 0 and start id 1. The stored id is then
        // polled with waitFor, because it does not appear at once.
        Robolectric.buildService(RegistrationIntentService::class.java, intent).create().startCommand(0, 1)

        assertNotNull(waitFor { prefs.getString("registrationId", null) })
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result.token, prefs.getString("firebaseToken", null))
    }
}
