// Stand-in for Firebase's instance id result: the device's token.
package com.google.firebase.iid

/**
 * Firebase's result also gives the instance id.
 */
interface InstanceIdResult {
    val token: String
}
