// Stand-in for Firebase's remote message: a data message's key-value pairs.
package com.google.firebase.messaging

/**
 * Firebase's message also carries the sender, id and notification.
 */
class RemoteMessage(val data: Map<String, String>)
