/*
 * Checks start-up with no stored refresh token. Champions.config already holds settings whose url
 * ends in "/" and whose home and menu urls are absolute, the API object exists before any activity
 * does, and the launcher goes to sign-in.
 */
package com.pelbevel.seagatechampions

import com.pelbevel.seagatechampions.activity.LauncherActivity
import com.pelbevel.seagatechampions.activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startReadsSettingsAndOpensSignInWithoutStoredToken() {
        assertEquals("http://localhost:8080/", Champions.config?.url)
        assertEquals("http://localhost:8080/home", Champions.config?.homeUrl)
        assertEquals("http://localhost:8080/menu", Champions.config?.menuUrl)
        assertNotNull(Champions.championsApi)

        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()

        // Read without waiting, so the launcher must start sign-in before setup returns, without
        // any network answer.
        assertEquals(LoginActivity::class.java.name, shadowOf(launcher).nextStartedActivity.component?.className)
    }
}
