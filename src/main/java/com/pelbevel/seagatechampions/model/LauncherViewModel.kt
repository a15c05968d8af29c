/*
 * Exchanges a stored refresh token for a fresh grant through the shared API client and reports the
 * outcome to the launcher screen. attemptRefresh enqueues an asynchronous call, and its callback
 * sets status and, on success, the tags carried by the grant. Callers observe status and tags
 * rather than receiving a return value, and nothing is posted when the API client is absent.
 */
package com.pelbevel.seagatechampions.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelbevel.seagatechampions.Champions
import com.pelbevel.seagatechampions.service.RefreshTokenGrantResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LauncherViewModel : ViewModel() {

    private val statusData = MutableLiveData<LauncherViewStatus>()
    val status: LiveData<LauncherViewStatus> get() = statusData

    private val tagsData = MutableLiveData<Array<String>>()
    val tags: LiveData<Array<String>> get() = tagsData

    fun attemptRefresh(refreshToken: String) {
        // The "refresh_token" grant type selects the refresh flow, and Retrofit on Android
        // delivers these callbacks on the main thread, which setting LiveData.value requires.
        Champions.championsApi?.refreshToken("refresh_token", refreshToken)
            ?.enqueue(object : Callback<RefreshTokenGrantResponse> {
                override fun onResponse(
                    call: Call<RefreshTokenGrantResponse>?,
                    response: Response<RefreshTokenGrantResponse>?
                ) {
                    val body = response?.body()
                    // Only HTTP 200 with a parsed body counts as success, so any other code or a
                    // null response maps to ERROR.
                    when (response?.code()) {
                        200 -> {
                            if (body != null) {
                                // SUCCESS is posted before the tags value is set, so read tags
                                // from its own LiveData.
                                statusData.value = LauncherViewStatus.SUCCESS
                                tagsData.value = body.tags
                            } else
                                statusData.value = LauncherViewStatus.ERROR
                        }
                        else -> statusData.value = LauncherViewStatus.ERROR
                    }
                }

                override fun onFailure(
                    call: Call<RefreshTokenGrantResponse>?,
                    t: Throwable?
                ) {
                    statusData.value = LauncherViewStatus.ERROR
                }

            })
    }
}
