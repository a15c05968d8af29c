/*
 * Handles Firebase Cloud Messaging events. A new token starts RegistrationIntentService so the hub
 * registration follows the token, and data messages of type "message" become system notifications.
 * displayNotification makes sure the channel exists on API 26 and later, then builds a
 * notification whose tap and optional action button both open WebActivity in a fresh task. The
 * title and call-to-action are added only when the payload carries them.
 */
package com.pelbevel.seagatechampions.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.activity.WebActivity

class SeagateFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String) {
        // The intent carries no TAGS extra, so registration uses the service's fallback tags.
        val intent = Intent(this, RegistrationIntentService::class.java)
        startService(intent)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data

        val type = data["type"]
        val title = data["title"]
        val message = data["message"]
        val callToAction = data["callToAction"]

        // Any other type, or a missing message text, is dropped without a notification.
        if (type == "message" && message != null) {
            displayNotification(applicationContext, title, message, callToAction)
        }
    }

    private fun displayNotification(context: Context, title: String?, message: String, callToAction: String?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        val intent = Intent(this, WebActivity::class.java).apply {
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // empties the existing task so WebActivity starts alone.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // With request code 0 and no extras, every notification here gets the same PendingIntent.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, 0)

        val channelId = context.getString(R.string.notification_general_id)
        // Seconds since the epoch are truncated to Int, so 1,700,000,000,000 ms gives id
        // 1,700,000,000. Two messages in the same second share an id, and the later one replaces
        // the earlier.
        val id = (System.currentTimeMillis() / 1000).toInt()
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_seagate_notification_badge)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(pendingIntent)
            .setCategory(Notification.CATEGORY_PROMO)
            .setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentText(message)
        if (title != null) builder.setContentTitle(title)
        // The action button reuses the tap intent, so both open WebActivity the same way.
        if (callToAction != null) builder.addAction(R.drawable.ic_seagate_notification_badge, callToAction, pendingIntent)

        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(this)
        // The tag and id together identify a notification, and the package name serves as the tag
        // for every one posted here.
        notificationManager.notify(context.packageName, id, notification)
    }

    /**
     * Creating a channel whose id already exists does not duplicate it, so this can run before
     * every notification.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notification_general_name)
            val channelId = context.getString(R.string.notification_general_id)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, name, importance)
            channel.enableLights(true)
            // Register the channel with the system
            val notificationManager =
                context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
