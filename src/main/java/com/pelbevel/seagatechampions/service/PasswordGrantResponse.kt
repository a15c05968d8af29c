package com.pelbevel.seagatechampions.service

/**
 * Answer to the password grant: a refresh token and tags on success, an error code otherwise.
 */
class PasswordGrantResponse(
    val error: Int?,
    val tags: Array<String>?,
    val refresh_token: String?
)
