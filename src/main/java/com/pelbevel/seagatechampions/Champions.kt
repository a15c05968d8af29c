/*
 * Application subclass that, when the process starts, reads the bundled settings.json asset into a
 * shared config and then builds the API service from that config's url. Both are published through
 * companion fields for the rest of the app, and the memory callbacks only log.
 */
package com.pelbevel.seagatechampions

import android.app.Application
import android.util.Log
import com.pelbevel.seagatechampions.service.ChampionsService
import com.pelbevel.seagatechampions.settings.Root
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class Champions : Application() {

    override fun onCreate() {
        super.onCreate()
        loadConfig()
        // Runs after loadConfig, so the url has already been parsed; a null config or a null url
        // falls back to an empty string.
        championsApi = ChampionsService.create(this, config?.url ?: "")
        Log.v(tag, "[ ON CREATE ]")
    }

    private fun loadConfig() {
        assets.open("settings.json").bufferedReader().use { reader ->
            val json = reader.readText()
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            config = moshi.adapter(Root::class.java).fromJson(json)
            Log.e(tag, "URL URL: ${config?.url} ${config?.menuUrl}")
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Log.w(tag, "[ ON LOW MEMORY ]")
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Log.d(tag, "[ ON TRIM MEMORY ]: $level")
    }

    companion object {
        const val tag = "Champions"
        var config: Root? = null
        var championsApi: ChampionsService? = null
    }
}
