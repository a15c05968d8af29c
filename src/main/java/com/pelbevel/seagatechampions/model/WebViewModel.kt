/*
 * Carries two signals from the web screen to its observers: a logout request and a URL value.
 */
package com.pelbevel.seagatechampions.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class WebViewModel : ViewModel() {
    fun logout(): LiveData<Boolean> {
        return logoutData
    }
    private val logoutData = MutableLiveData<Boolean>()

    fun url(): LiveData<String> {
        return urlData
    }
    private val urlData = MutableLiveData<String>()


    fun attemptLogout() {
        logoutData.value = true
    }

    /**
     * This overload sets the value that the no-argument url exposes, and like attemptLogout it
     * must run on the main thread because it sets LiveData.value.
     */
    fun url(url: String) {
        urlData.value = url
    }
}
