/*
 * Outcomes the launcher view model posts after a token refresh attempt.
 */
package com.pelbevel.seagatechampions.model

enum class LauncherViewStatus {
    SUCCESS, ERROR
}
