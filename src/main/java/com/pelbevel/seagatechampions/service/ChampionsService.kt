/*
 * Builds the token API client: a Retrofit interface with two form-encoded grants against one
 * endpoint, and a factory that wires OkHttp, Moshi and a callback executor together. Every
 * response passes through a single interceptor before Retrofit converts its body, and the
 * interceptor has no status check. Cookies are therefore kept whether the grant succeeds or is
 * refused. The base url's path must end in "/", since Retrofit's baseUrl throws
 * IllegalArgumentException otherwise.
 */
package com.pelbevel.seagatechampions.service

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The token API. Both grants are form posts to "token" under the base url.
 */
interface ChampionsService {

    /**
     * The caller supplies the grant_type value. The body is grant_type, username and password
     * form-encoded in that order, so "@" in a username is sent as %40.
     */
    @FormUrlEncoded
    @POST("token")
    fun login(
        @Field("grant_type") grantType: String,
        @Field("username") username: String,
        @Field("password") password: String
    ): Call<PasswordGrantResponse>

    @FormUrlEncoded
    @POST("token")
    fun refreshToken(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Call<RefreshTokenGrantResponse>

    companion object {
        /**
         * Callbacks arrive on the main thread. Each Set-Cookie of an answer is kept in the default
         * preferences' "appCookies", which WebActivity gives to the portal.
         */
        fun create(context: Context, url: String): ChampionsService {
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val response = chain.proceed(chain.request())
                    val cookies = response.headers("Set-Cookie")
                    if (cookies.isNotEmpty()) {
                        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                        // kept + cookies builds a new set, so the set returned by getStringSet is
                        // never modified. An identical cookie string collapses into one entry,
                        // while a changed value under the same cookie name is added beside the old
                        // one.
                        val kept = prefs.getStringSet("appCookies", emptySet()).orEmpty()
                        prefs.edit().putStringSet("appCookies", kept + cookies).apply()
                    }
                    response
                }
                .build()
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            return Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .build()
                .create(ChampionsService::class.java)
        }
    }
}
