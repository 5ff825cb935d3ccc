package com.zenrenor.shreekrishnaleela

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.GetData
import com.zenrenor.shreekrishnaleela.activities.HomeActivity
import com.zenrenor.shreekrishnaleela.activities.MovieDetailActivity
import com.zenrenor.shreekrishnaleela.activities.SplashActivity
import com.zenrenor.stubs.MovieServer
import java.net.URL
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Lifecycle callbacks that a test overrides only in part. */
open class EmptyCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** Starts the stubs/ server for each test and walks the app the way a user starts it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: MovieServer

    @Before
    fun startServer() {
        server = MovieServer()
        server.start()
        System.setProperty("remoteconfig.url", server.baseUrl + "config")
        // The library keeps its config in companion objects, which outlive one test.
        GetData.APP_CONFIG_JSON = null
        GetData.MORE_APPS_ARRAY = null
        GetData.IS_ADMOB_APPOPEN = false
        AdsManager.customAds = true
        AdsManager.INTERSTITIAL_ON_BACK = false
        AdsManager.INTERSTITIAL_CLICK_COUNT = 3
        AdsManager.NATIVE_AD_AFTER_POSITION = 4
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
        setOnline(true)
    }

    @After
    fun stopServer() {
        server.stop()
    }

    fun setOnline(online: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    /** Runs the main looper until [done] holds, as the phone would while the servers answer. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** Changes one field of the served APP_CONFIG's "ads" object. */
    fun setAds(key: String, value: Any) {
        val config = JSONObject(server.config["APP_CONFIG"]!!)
        config.getJSONObject("ads").put(key, value)
        server.config["APP_CONFIG"] = config.toString()
    }

    /** One field (the titles by default) of the movies that the stubs/ server answers for [path]. */
    fun served(path: String, field: String = "title"): List<String> {
        val body = URL(server.baseUrl + path).readText()
        val items = if (body.startsWith("[")) JSONArray(body) else JSONObject(body).getJSONArray("data")
        return (0 until items.length()).map { items.getJSONObject(it).getString(field) }
    }

    /** The titles that a grid shows, in order. */
    fun shownTitles(grid: RecyclerView): List<String> = (0 until grid.childCount)
        .map { grid.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
        .filter { it.isNotEmpty() }

    /** Every title that a grid shows while it is scrolled from its first cell to its last, in order. */
    fun allTitles(grid: RecyclerView): List<String> {
        val titles = LinkedHashSet<String>()
        for (position in 0 until grid.adapter!!.itemCount) {
            grid.scrollToPosition(position)
            shadowOf(Looper.getMainLooper()).idle()
            titles.addAll(shownTitles(grid))
        }
        grid.scrollToPosition(0)
        shadowOf(Looper.getMainLooper()).idle()
        return titles.toList()
    }

    /** Every text that [view] and its children show. */
    fun textsIn(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { textsIn(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens a movie's detail the way the app's screens do, once the splash has fetched the config. */
    fun openMovie(id: String): MovieDetailActivity {
        val splash = launchSplash()
        waitFor("the splash to finish") { splash.isFinishing }
        val intent = Intent(splash, MovieDetailActivity::class.java).putExtra("id", id)
        val detail = Robolectric.buildActivity(MovieDetailActivity::class.java, intent).setup().get()
        waitFor("the overview") { detail.findViewById<TextView>(R.id.tvMName) != null }
        return detail
    }

    /** Opens the activity that [from] started, as Android would. */
    fun <T : Activity> follow(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    fun launchSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    fun startToHome(): HomeActivity {
        val splash = launchSplash()
        waitFor("the splash to finish") { splash.isFinishing }
        return follow(splash, HomeActivity::class.java)
    }
}
