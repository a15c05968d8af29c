/*
 * Runs the sign-in paths against a MockWebServer. Before each test Champions.championsApi is
 * rebuilt on the server's url, so activities send their token grants there. Each test queues
 * answers in the order requests will take them, then drives LauncherActivity or LoginActivity. It
 * then reads back the next screen, the recorded form body, the auth and default preferences, and
 * the started registration service. Answers arrive on the main thread after network work, so
 * outcomes are polled with waitFor.
 */
package com.pelbevel.seagatechampions

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.pelbevel.seagatechampions.activity.LauncherActivity
import com.pelbevel.seagatechampions.activity.LoginActivity
import com.pelbevel.seagatechampions.activity.PublicActivity
import com.pelbevel.seagatechampions.activity.WebActivity
import com.pelbevel.seagatechampions.notification.RegistrationIntentService
import com.pelbevel.seagatechampions.service.ChampionsService
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val url = "http://localhost:8080/"

    @Before
    fun pointApiAtServer() {
        server.start()
        // server.url("/") ends in "/", as the base url must, and is assigned before any activity
        // is built.
        Champions.championsApi = ChampionsService.create(app, server.url("/").toString())
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * The refresh token lives in a private preferences file named by preference_auth, apart from
     * the default preferences that hold appCookies.
     */
    private fun auth() = app.getSharedPreferences(app.getString(R.string.preference_auth), Context.MODE_PRIVATE)

    /**
     * The grant's answer arrives later, so the next screen is polled, and !! fails the test when
     * no screen is started.
     */
    private fun nextScreen(activity: Activity) =
        waitFor { shadowOf(activity).nextStartedActivity }!!.component?.className

    private fun launchWithToken(): LauncherActivity {
        // commit, so the token is stored before LauncherActivity is created and looks for it.
        auth().edit().putString(app.getString(R.string.preference_auth_refresh_token), "stored").commit()
        return Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    }

    private fun signIn(email: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.password).setText(password)
        activity.findViewById<Button>(R.id.emailSignInButton).performClick()
        return activity
    }

    @Test
    fun storedTokenIsRefreshedAndOpensPortal() {
        server.enqueue(MockResponse().setBody("""{"tags": ["partners"]}"""))

        val launcher = launchWithToken()

        assertEquals(WebActivity::class.java.name, nextScreen(launcher))
        // The refresh grant sends the stored token form-encoded after grant_type=refresh_token.
        assertEquals("grant_type=refresh_token&refresh_token=stored", server.takeRequest().body.readUtf8())
        val registration = shadowOf(app).nextStartedService
        assertEquals(RegistrationIntentService::class.java.name, registration.component?.className)
        // The tags from the refresh answer are passed on to registration in the TAGS extra.
        assertArrayEquals(arrayOf("partners"), registration.getStringArrayExtra("TAGS"))
    }

    @Test
    fun refusedOrEmptyRefreshOpensSignIn() {
        // Answers are taken in queue order: the first launch meets a 400 with an error code, the
        // second a 200 whose body "null" converts to no response object. Both fall back to
        // sign-in, and neither starts registration.
        server.enqueue(MockResponse().setResponseCode(400).setBody("""{"error": 1}"""))
        server.enqueue(MockResponse().setBody("null"))
        repeat(2) {
            assertEquals(LoginActivity::class.java.name, nextScreen(launchWithToken()))
        }
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun signInStoresTokenRegistersTagsKeepsCookiesAndOpensPortal() {
        // The interceptor in ChampionsService stores this header in appCookies as the whole
        // string, attributes included.
        server.enqueue(
            MockResponse().setBody("""{"refresh_token": "r1", "tags": ["partners", "emea"]}""")
                .addHeader("Set-Cookie", "session=abc; Path=/")
        )
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText("champion@example.com")
        val password = activity.findViewById<EditText>(R.id.password)
        password.setText("secret1")

        // The Done action on the password field submits like the sign-in button.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)

        assertEquals(WebActivity::class.java.name, nextScreen(activity))
        // Form encoding sends the email's "@" as %40.
        assertEquals(
            "grant_type=password&username=champion%40example.com&password=secret1",
            server.takeRequest().body.readUtf8()
        )
        assertEquals("r1", auth().getString(app.getString(R.string.preference_auth_refresh_token), null))
        assertEquals(
            setOf("session=abc; Path=/"),
            PreferenceManager.getDefaultSharedPreferences(app).getStringSet("appCookies", null)
        )
        assertArrayEquals(arrayOf("partners", "emea"), shadowOf(app).nextStartedService.getStringArrayExtra("TAGS"))
    }

    @Test
    fun invalidFieldsAreMarkedAndNothingIsSent() {
        // "champion.example.com" is marked as an invalid email, while the password "1234" stays
        // unmarked here. So when both fields are bad, only the email error shows.
        val badEmail = signIn("champion.example.com", "1234")
        assertEquals(app.getString(R.string.error_invalid_email), badEmail.findViewById<EditText>(R.id.email).error)
        assertNull(badEmail.findViewById<EditText>(R.id.password).error)

        // With a valid email, the same four-character password gets the invalid password error,
        // and neither attempt reaches the server.
        val badPassword = signIn("champion@example.com", "1234")
        assertNull(badPassword.findViewById<EditText>(R.id.email).error)
        assertEquals(
            app.getString(R.string.error_invalid_password),
            badPassword.findViewById<EditText>(R.id.password).error
        )
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refusedSignInShowsCredentialsSnackbar() {
        fun assertCredentialsSnackbar() {
            val activity = signIn("champion@example.com", "secret1")
            val text = waitFor { activity.findViewById<TextView>(MaterialR.id.snackbar_text) }!!
            assertEquals(app.getString(R.string.error_invalid_credentials), text.text.toString())
            // The credentials snackbar has its action button hidden.
            assertEquals(View.GONE, activity.findViewById<Button>(MaterialR.id.snackbar_action).visibility)
        }
        // A 400 with error 1, a 423 with errors 3, 4 and 7, and a 500 with an empty body all end
        // in the same credentials message.
        for ((code, body) in listOf(400 to """{"error": 1}""", 423 to """{"error": 3}""",
                423 to """{"error": 4}""", 423 to """{"error": 7}""", 500 to "")) {
            server.enqueue(MockResponse().setResponseCode(code).setBody(body))
            assertCredentialsSnackbar()
        }
        // No answer at all.
        server.shutdown()
        // The request fails with no answer and still shows the credentials message.
        assertCredentialsSnackbar()
    }

    @Test
    fun lockedAccountOffersContactUs() {
        // Unlike the codes above, a 423 with error 2 gets a snackbar whose action is contact us.
        server.enqueue(MockResponse().setResponseCode(423).setBody("""{"error": 2}"""))
        val activity = signIn("champion@example.com", "secret1")

        val action = waitFor { activity.findViewById<Button>(MaterialR.id.snackbar_action) }!!
        assertEquals(app.getString(R.string.action_contact_us), action.text.toString())
        action.performClick()

        val page = shadowOf(activity).nextStartedActivity
        assertEquals(PublicActivity::class.java.name, page.component?.className)
        // The contact page is the settings url with "contact-us" appended, handed to
        // PublicActivity in EXTRA_URI.
        assertEquals(url + "contact-us", page.getStringExtra(PublicActivity.EXTRA_URI))
    }

    @Test
    fun joinAndForgotPasswordOpenPublicPages() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Each button opens PublicActivity on the settings url plus its path. nextStartedActivity
        // consumes each intent, so the loop checks them one at a time.
        for ((button, path) in listOf(R.id.joinProgramButton to "registration", R.id.forgotPassword to "forgot-password")) {
            activity.findViewById<Button>(button).performClick()
            val page = shadowOf(activity).nextStartedActivity
            assertEquals(PublicActivity::class.java.name, page.component?.className)
            assertEquals(url + path, page.getStringExtra(PublicActivity.EXTRA_URI))
        }
    }
}
