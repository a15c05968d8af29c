// Stand-in for Firebase's messaging service. Tokens and messages come from Google Play services
// and Google's servers, which are not here; Android starts this as a plain service.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    /**
     * Nothing here calls this, unlike Firebase, which calls it when the token changes.
     */
    open fun onNewToken(token: String) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
