/*
 * Each turn of the loop takes an explicit intent's component as an Activity class and builds that
 * activity through create, start, resume and visible. It then polls the activity's shadow for the
 * next started intent. The walk stops when waitFor gives null.
 */
package com.pelbevel.seagatechampions

import android.app.Activity
import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start under Robolectric, run by the README's start command and left out of the test
 * run. Robolectric creates the application; the launcher's intent then opens the first screen,
 * and each screen that the app opens next is followed and printed.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Null when the package has no launcher activity, in which case the loop never runs and
        // nothing is printed.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            // Only explicit intents work here: an intent without a component throws at !!, and a
            // class that is not an Activity fails asSubclass.
            val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            println("Screen: ${screen.simpleName}, title: ${activity.title}")
            intent = waitFor(2) { shadowOf(activity).nextStartedActivity }
        }
    }
}
