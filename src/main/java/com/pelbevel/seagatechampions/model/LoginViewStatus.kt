/*
 * States the login view model posts, from input validation through the server's answer.
 */
package com.pelbevel.seagatechampions.model

enum class LoginViewStatus {
    SUCCESS, ERROR, NO_NETWORK, ATTEMPTING, INVALID_USERNAME, INVALID_PASSWORD, INVALID_CREDENTIALS, ACCOUNT_LOCKED, INCOMPLETE_REGISTRATION, UNLINKED_ACCOUNT
}
