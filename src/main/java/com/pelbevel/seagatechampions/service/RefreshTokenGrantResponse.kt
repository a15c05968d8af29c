package com.pelbevel.seagatechampions.service

/**
 * Answer to the refresh token grant: the account's notification tags.
 */
class RefreshTokenGrantResponse(
    val tags: Array<String>?
)
