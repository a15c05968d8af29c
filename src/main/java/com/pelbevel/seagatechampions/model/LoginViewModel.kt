/*
 * Validates the entered username and password, sends a password grant through the shared API
 * client, and turns the reply into a LoginViewStatus for the login screen. The screen writes into
 * username and password, calls attemptLogin, then observes status. On SUCCESS it can read tags and
 * refreshToken, which are set before the status changes. Server error numbers are read either from
 * a 423 response body or from the JSON error body, and both use the same number-to-status table.
 */
package com.pelbevel.seagatechampions.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelbevel.seagatechampions.Champions
import com.pelbevel.seagatechampions.service.PasswordGrantResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginViewModel : ViewModel() {

    private val statusData = MutableLiveData<LoginViewStatus>()
    val status: LiveData<LoginViewStatus> get() = statusData

    /**
     * These are two-way fields written by the input views, and attemptLogin only reads their
     * current values.
     */
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    private val refreshTokenData = MutableLiveData<String>()
    val refreshToken: LiveData<String> get() = refreshTokenData
    private val tagsData = MutableLiveData<Array<String>>()
    val tags: LiveData<Array<String>> get() = tagsData

    fun attemptLogin() {
        // Only the first failure is reported, and an invalid username wins over an invalid
        // password, so "bob" with "secret12" gives INVALID_USERNAME.
        if (!username.value.isUsernameValid() || !password.value.isPasswordValid()) {
            if (!username.value.isUsernameValid()) statusData.value = LoginViewStatus.INVALID_USERNAME
            else if (!password.value.isPasswordValid()) statusData.value = LoginViewStatus.INVALID_PASSWORD
        }
        else {
            val api = Champions.championsApi
            val user = username.value
            val pass = password.value
            // If the API client or either value is missing, no call is made and status is left as
            // it was.
            if (api != null && user != null && pass != null) {
                api.login("password", user, pass)
                    ?.enqueue(object : Callback<PasswordGrantResponse> {
                        override fun onResponse(
                            call: Call<PasswordGrantResponse>?,
                            response: Response<PasswordGrantResponse>?
                        ) {
                            val body = response?.body()
                            if (body != null) {
                                // Codes other than 423 and 200 fall through to the error-body
                                // parsing below, and for a successful response errorBody is null,
                                // so that path ends in ERROR.
                                when (response?.code()) {
                                    423 -> {
                                        // Error numbers 1 to 4 map to specific statuses, and any
                                        // other number gives ERROR.
                                        when (body.error) {
                                            1 -> statusData.value = LoginViewStatus.INVALID_CREDENTIALS
                                            2 -> statusData.value = LoginViewStatus.ACCOUNT_LOCKED
                                            3 -> statusData.value = LoginViewStatus.INCOMPLETE_REGISTRATION
                                            4 -> statusData.value = LoginViewStatus.UNLINKED_ACCOUNT
                                            else -> statusData.value = LoginViewStatus.ERROR
                                        }
                                        return
                                    }
                                    200 -> {
                                        // Tags and the refresh token are stored before SUCCESS is
                                        // posted, so observers of status can read both at once.
                                        tagsData.value = body.tags
                                        refreshTokenData.value = body.refresh_token
                                        statusData.value = LoginViewStatus.SUCCESS
                                        return
                                    }
                                }
                            }
                            // Otherwise parse the error body
                            val moshi = Moshi.Builder()
                                .add(KotlinJsonAdapterFactory())
                                .build()
                            val customAdapter = moshi.adapter(PasswordGrantResponse::class.java)
                            val errorJson = response?.errorBody()?.string()
                            if (errorJson != null) {
                                // runCatching turns malformed or non-matching JSON into null,
                                // which reaches the ERROR branch instead of throwing inside the
                                // callback.
                                val errorResponse = runCatching { customAdapter.fromJson(errorJson) }.getOrNull()
                                when (errorResponse?.error) {
                                    1 -> statusData.value = LoginViewStatus.INVALID_CREDENTIALS
                                    2 -> statusData.value = LoginViewStatus.ACCOUNT_LOCKED
                                    3 -> statusData.value = LoginViewStatus.INCOMPLETE_REGISTRATION
                                    4 -> statusData.value = LoginViewStatus.UNLINKED_ACCOUNT
                                    else -> statusData.value = LoginViewStatus.ERROR
                                }
                            } else
                                statusData.value = LoginViewStatus.ERROR
                        }

                        override fun onFailure(
                            call: Call<PasswordGrantResponse>?,
                            t: Throwable?
                        ) {
                            statusData.value = LoginViewStatus.ERROR
                        }
                    })
                // ATTEMPTING is set after enqueue returns, and the callbacks run later on the main
                // thread, so a result then replaces this status.
                statusData.value = LoginViewStatus.ATTEMPTING
            }
        }
    }

    companion object {

        private fun String?.isUsernameValid(): Boolean {
            // A username counts as valid when it contains "@", and nothing else about its form is
            // checked.
            return this != null && contains("@")
        }

        private fun String?.isPasswordValid(): Boolean {
            // Passwords need at least five characters, so "abcd" (length 4) fails and "abcde"
            // passes.
            return this != null && length > 4
        }
    }
}
