// Stand-in for Firebase Remote Config (not available here): a small working replacement.
// Defaults come from an XML resource in the Firebase defaults format
// (<defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>).
// fetchAndActivate fetches, on a background thread, the template at the address in the system
// property "remoteconfig.url", a JSON object {"entries": {"KEY": "value", ...}}, and activates
// it: its values then win over the defaults in getString. Any failure fails the Task.
// The application context comes from the host's current application.
package com.google.firebase.remoteconfig

import android.app.ActivityThread
import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser

/**
 * Unlike the SDK, values are kept only in memory, so nothing survives a restart, and fetches are
 * never throttled.
 */
class FirebaseRemoteConfig private constructor() {
    @Volatile
    private var defaults: Map<String, String> = emptyMap()

    @Volatile
    private var activated: Map<String, String> = emptyMap()

    /**
     * The settings are ignored and the Task is already complete, whereas the SDK applies them,
     * including the minimum fetch interval and fetch timeout.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> = done(null)

    /**
     * The XML is read at once on the calling thread and the returned Task is already complete,
     * whereas the SDK sets defaults in the background.
     */
    fun setDefaultsAsync(xmlResId: Int): Task<Void> {
        return try {
            defaults = readDefaults(ActivityThread.currentApplication(), xmlResId)
            done(null)
        } catch (e: Exception) {
            failed(e)
        }
    }

    /**
     * The Task always gives true on success, whereas the SDK gives false when the fetched values
     * were already active.
     */
    @Suppress("DEPRECATION")
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(fetchExecutor) {
        activated = fetch()
        true
    }

    fun getString(key: String): String = activated[key] ?: defaults[key] ?: ""

    private fun readDefaults(context: Context, xmlResId: Int): Map<String, String> {
        val result = HashMap<String, String>()
        val parser = context.resources.getXml(xmlResId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            var event = parser.eventType
            while (event != XmlPullParser.END_DOCUMENT) {
                when (event) {
                    XmlPullParser.START_TAG -> {
                        tag = parser.name
                        if (tag == "entry") {
                            key = null
                            value = null
                        }
                    }
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry" && key != null) result[key] = value ?: ""
                        tag = null
                    }
                }
                event = parser.next()
            }
        } finally {
            parser.close()
        }
        return result
    }

    private fun fetch(): Map<String, String> {
        val address = System.getProperty(URL_PROPERTY)
            ?: throw IllegalStateException("System property $URL_PROPERTY is not set")
        val connection = URL(address).openConnection() as HttpURLConnection
        try {
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("Remote config fetch from $address failed: HTTP $code")
            val body = connection.inputStream.bufferedReader().use { it.readText() }
            val entries = JSONObject(body).getJSONObject("entries")
            val result = HashMap<String, String>()
            for (key in entries.keys()) result[key] = entries.getString(key)
            return result
        } finally {
            connection.disconnect()
        }
    }

    private fun <T> done(result: T?): Task<T> {
        val source = TaskCompletionSource<T>()
        source.setResult(result)
        return source.task
    }

    private fun <T> failed(e: Exception): Task<T> {
        val source = TaskCompletionSource<T>()
        source.setException(e)
        return source.task
    }

    companion object {
        private const val URL_PROPERTY = "remoteconfig.url"

        private val instance = FirebaseRemoteConfig()

        private val fetchExecutor: Executor = Executors.newSingleThreadExecutor { runnable ->
            Thread(runnable, "remote-config-fetch").apply { isDaemon = true }
        }

        /**
         * Works without an initialised FirebaseApp, unlike the SDK, which throws
         * IllegalStateException when the default app is missing.
         */
        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}
