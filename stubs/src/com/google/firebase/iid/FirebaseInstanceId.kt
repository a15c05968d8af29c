// Stand-in for Firebase's instance id. Its token comes from Google Play services and Google's
// servers, which are not here, so this makes one token for the process, once.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * The task is already complete and holds a random UUID fixed for the process, unlike Firebase,
     * whose task completes later with a token from its servers.
     */
    val instanceId: Task<InstanceIdResult> = Tasks.forResult(object : InstanceIdResult {
        override val token = UUID.randomUUID().toString()
    })

    companion object {
        private val single by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = single
    }
}
