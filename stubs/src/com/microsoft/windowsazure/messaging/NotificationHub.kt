// Stand-in for the notification hub client. The hub is a server that sends to devices and no
// registry here serves its client, so registrations are kept in this process's memory.
package com.microsoft.windowsazure.messaging

import android.content.Context
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The connection string and context go unused, so register never contacts a hub or fails, unlike
 * the real client.
 */
class NotificationHub(
    private val hubName: String,
    @Suppress("UNUSED_PARAMETER") connectionString: String,
    @Suppress("UNUSED_PARAMETER") context: Context
) {
    /**
     * Registers the device token under the tags. The same token keeps its registration id and
     * takes the new tags.
     */
    fun register(pnsHandle: String, vararg tags: String): Registration =
        registrations.compute(hubName to pnsHandle) { _, old ->
            Registration(old?.registrationId ?: UUID.randomUUID().toString(), tags.toSet())
        }!!

    private companion object {
        val registrations = ConcurrentHashMap<Pair<String, String>, Registration>()
    }
}

class Registration(val registrationId: String, val tags: Set<String>)
