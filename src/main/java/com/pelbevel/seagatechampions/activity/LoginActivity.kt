/*
 * Signs a user in through LoginViewModel after clearing all WebView cookies and calling
 * clearPreferences. The done key and the sign-in button both copy the two text fields into the
 * view model and start a login. handleStatus routes each emitted status: it swaps the form for a
 * progress view, marks a bad field, shows a snackbar, or calls launchWeb on success. Links to the
 * join, forgot-password and contact-us pages are built from the configured base URL and opened
 * with launchPublic.
 */
package com.pelbevel.seagatechampions.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.pelbevel.seagatechampions.Champions
import com.pelbevel.seagatechampions.R
import com.pelbevel.seagatechampions.databinding.ActivitySigninBinding
import com.pelbevel.seagatechampions.extension.action
import com.pelbevel.seagatechampions.extension.snack
import com.pelbevel.seagatechampions.model.LoginViewModel
import com.pelbevel.seagatechampions.model.LoginViewStatus

class LoginActivity : BaseActivity() {

    private val tag = "LoginActivity"

    private lateinit var binding: ActivitySigninBinding

    /**
     * Nullable, so attemptLogin reaches it through a safe call.
     */
    private var loginViewModel: LoginViewModel? = null

    override fun getTag(): String {
        return tag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySigninBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)

        clearPreferences()
        val loginViewModel = ViewModelProvider(this)[LoginViewModel::class.java]

        val prefs = getSharedPreferences(getString(R.string.preference_auth), MODE_PRIVATE)

        // Observers follow this activity's lifecycle and fire only while it is started; null or
        // empty tags are ignored.
        loginViewModel.tags.observe(this) {
            if (!it.isNullOrEmpty()) {
                registerNotificationTags(it)
            }
        }

        loginViewModel.status.observe(this) { status ->
            handleStatus(status)
        }

        // Each emitted refresh token overwrites the stored one. apply updates memory at once and
        // writes to disk in the background.
        loginViewModel.refreshToken.observe(this) {
            val editor = prefs.edit()
            editor.putString(getString(R.string.preference_auth_refresh_token), it)
            editor.apply()
        }

        // Assigned before the listeners below are attached, so attemptLogin never finds the field
        // null.
        this.loginViewModel = loginViewModel

        binding.password.setOnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
                true
            } else {
                false
            }
        }

        binding.emailSignInButton.setOnClickListener { attemptLogin() }

        binding.joinProgramButton.setOnClickListener { launchPublic("${Champions.config?.url}registration") }

        binding.forgotPassword.setOnClickListener { launchPublic("${Champions.config?.url}forgot-password") }

    }

    private fun handleStatus(status: LoginViewStatus?) {
        Log.e(tag, "[ HANDLE STATUS ]: $status")
        // Any status other than SUCCESS or ATTEMPTING, null included, first restores the form. The
        // inner when then picks the feedback, and statuses not listed there only restore the form.
        when (status) {
            LoginViewStatus.SUCCESS -> launchWeb()
            LoginViewStatus.ATTEMPTING -> showProgress(true)
            else -> {
                showProgress(false)
                when (status) {
                    LoginViewStatus.INVALID_USERNAME -> {
                        binding.email.error = getString(R.string.error_invalid_email)
                        binding.email.requestFocus()
                    }
                    LoginViewStatus.INVALID_PASSWORD -> {
                        binding.password.error = getString(R.string.error_invalid_password)
                        binding.password.requestFocus()
                    }
                    LoginViewStatus.INVALID_CREDENTIALS, LoginViewStatus.ERROR,
                    LoginViewStatus.INCOMPLETE_REGISTRATION, LoginViewStatus.UNLINKED_ACCOUNT ->
                        binding.emailSignInButton.snack(R.string.error_invalid_credentials)
                    // Shows the same message as bad credentials, plus a snackbar action that opens
                    // the contact-us page.
                    LoginViewStatus.ACCOUNT_LOCKED -> binding.emailSignInButton.snack(R.string.error_invalid_credentials) {
                        action(R.string.action_contact_us) { launchPublic("${Champions.config?.url}contact-us") }
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun attemptLogin() {
        // Old errors are cleared first so that only errors from this attempt stay shown.
        binding.email.error = null
        binding.password.error = null
        loginViewModel?.apply {
            username.value = binding.email.text.toString()
            password.value = binding.password.text.toString()
            attemptLogin()
        }
    }

    /**
     * Hides every form control and shows the progress view, or does the reverse. It then fades the
     * progress view to alpha 1 or 0 over the system's short animation time. The end listener sets
     * the view's visibility again to match show.
     */
    private fun showProgress(show: Boolean) {

        val shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()

        binding.imageView.visibility = if (show) View.GONE else View.VISIBLE
        binding.textInputLayout2.visibility = if (show) View.GONE else View.VISIBLE
        binding.textInputLayout.visibility = if (show) View.GONE else View.VISIBLE
        binding.emailSignInButton.visibility = if (show) View.GONE else View.VISIBLE
        binding.joinProgramButton.visibility = if (show) View.GONE else View.VISIBLE
        binding.forgotPassword.visibility = if (show) View.GONE else View.VISIBLE
        binding.loginProgress.visibility = if (show) View.VISIBLE else View.GONE

        binding.loginProgress.animate()
            .setDuration(shortAnimTime).alpha(
                if (show) 1f else 0f
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    binding.loginProgress.visibility = if (show) View.VISIBLE else View.GONE
                }
            })
    }

}
