package com.pelbevel.seagatechampions.settings

/**
 * The app's settings, read from assets/settings.json. url ends with "/": paths are appended to it.
 */
data class Root(
    val url: String?,
    val menuUrl: String?,
    val homeUrl: String?
)
