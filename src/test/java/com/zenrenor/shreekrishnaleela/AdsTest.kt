/*
 * Drives the app's ad paths under Robolectric against the stub server that AppTest starts. Each
 * test reaches the home screen through the splash, then checks which banner, native, interstitial,
 * rewarded and app-open ads appear for the served config. setAds edits APP_CONFIG's "ads" fields
 * before the screen or AdsManager that reads them. Tests that change the config after startToHome
 * also reload GetData.APP_CONFIG_JSON from the served config, because the app keeps the config it
 * already read.
 */
package com.zenrenor.shreekrishnaleela

import android.app.Activity
import android.app.Instrumentation
import android.content.ContextWrapper
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalvatix.dialogs.RewardedAdsDialog
import com.dalvatix.firebaseandadsutils.AdsManager
import com.dalvatix.firebaseandadsutils.AppOpenManager
import com.dalvatix.firebaseandadsutils.GetData
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.zenrenor.shreekrishnaleela.activities.HomeActivity
import com.zenrenor.shreekrishnaleela.activities.SplashActivity
import com.zenrenor.shreekrishnaleela.utils.MovieData
import com.zenrenor.shreekrishnaleela.utils.MovieDataList
import com.zenrenor.shreekrishnaleela.utils.MoviesData
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Pins the simulated screen size so that layouts measure the same in each run.
 */
@Config(qualifiers = "w411dp-h891dp")
class AdsTest : AppTest() {
    /**
     * The callback stays registered for the rest of the test. It runs right after HomeActivity's
     * onCreate, before the looper delivers any network answer.
     */
    private fun onHomeCreated(check: (Activity) -> Unit) {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(object : EmptyCallbacks() {
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity is HomeActivity) check(activity)
            }
        })
    }

    @Test
    fun customBannerJumpsAndOpensUntilANetworkBannerLoads() {
        var customAtStart = ""
        // Read at creation, so this is the custom ad's name as shown before any network banner has
        // loaded.
        onHomeCreated { customAtStart = it.findViewById<TextView>(R.id.ad_view_txt).text.toString() }
        val home = startToHome()
        val custom = JSONObject(server.config["CUSTOM_ADS_DATA"]!!)
        assertEquals(custom.getString("name"), customAtStart)
        val banner = home.findViewById<LinearLayout>(R.id.adView)
        // The network banner is expected as the layout's second child, and once it is there the
        // custom banner is hidden.
        assertTrue(banner.getChildAt(1) is AdManagerAdView)
        assertEquals(View.GONE, home.findViewById<View>(R.id.adViewCustom).visibility)
        // performClick ignores visibility, so the hidden custom banner can still be checked for
        // opening its url.
        home.findViewById<View>(R.id.adViewCustom).performClick()
        assertEquals(custom.getString("url"), shadowOf(home).nextStartedActivity.dataString)
        val name = home.findViewById<TextView>(R.id.ad_view_txt)
        assertTrue(name.text is Spanned)
        // Ten simulated seconds are enough for the jumping text to stop, which replaces the
        // spanned text with a plain string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertFalse(name.text is Spanned)
    }

    @Test
    fun bannerFollowsThePriorityAndHidesWithNothingToShow() {
        setAds("ads_priority", "1")
        // With ads_priority "1" the second child is the com.facebook.ads banner instead.
        assertTrue(startToHome().findViewById<LinearLayout>(R.id.adView).getChildAt(1) is com.facebook.ads.AdView)
        server.config.remove("CUSTOM_ADS_DATA")
        setAds("ads_status", "0")
        // No custom ad, ads off, and the "DATA" preferences cleared so nothing stored by the first
        // start carries over.
        RuntimeEnvironment.getApplication().getSharedPreferences("DATA", 0).edit().clear().commit()
        val home = startToHome()
        assertEquals(View.GONE, home.findViewById<View>(R.id.adView).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.adViewCustom).visibility)
    }

    @Test
    fun interstitialShowsBeforeItsCloseAndBackHonoursTheConfig() {
        val home = startToHome()
        var closed = 0
        var backs = 0
        val ads = AdsManager(home).setOnInterstitialCloseListener { closed++ }
        // Nothing has loaded yet, so the forced call reports its close at once, and a load
        // follows.
        ads.showAndLoadInterstitialForceFully()
        assertEquals(1, closed)
        waitFor("a forced load") { ads.admobInterstitialAd != null }
        // With an ad loaded, the call shows it, so the close count rises only after the ad closes.
        ads.showAndLoadInterstitial()
        assertEquals(1, closed)
        waitFor("the interstitial to close") { closed == 2 }
        // With back ads off, setBackPressedAds calls its listener at once.
        AdsManager.INTERSTITIAL_ON_BACK = false
        AdsManager(home).setBackPressedAds(object : AdsManager.OnInterstitialBackCloseListener {
            override fun onInterstitialClose() { backs++ }
        })
        assertEquals(1, backs)
    }

    @Test
    fun nativeAdsFillEveryNthCellAndContainersHideWhenOff() {
        val home = startToHome()
        val grid = home.findViewById<RecyclerView>(R.id.rvHomeShows)
        // Waiting for more than NATIVE_AD_AFTER_POSITION children makes sure the ad cell, at index
        // NATIVE_AD_AFTER_POSITION - 1 (the fourth with AppTest's 4), is laid out.
        waitFor("page 1") { grid.childCount > AdsManager.NATIVE_AD_AFTER_POSITION }
        val slot = grid.getChildAt(AdsManager.NATIVE_AD_AFTER_POSITION - 1).findViewById<LinearLayout>(R.id.nativeAdView)
        assertEquals(View.VISIBLE, slot.visibility)
        assertTrue(slot.getChildAt(0) is AdManagerAdView)
        val container = LinearLayout(home)
        // Passing a container to the constructor fills it with a native banner right away.
        AdsManager(home, container)
        assertTrue(container.getChildAt(0) is AdManagerAdView)
        val off = LinearLayout(home)
        // Status "0" with no ids turns native ads off. The app keeps the config it read earlier,
        // so the next line reloads it.
        setAds("admob_native", JSONObject().put("status", "0").put("id", JSONArray()))
        GetData.APP_CONFIG_JSON = JSONObject(server.config["APP_CONFIG"]!!)
        AdsManager(home).loadNative(off)
        assertEquals(View.GONE, off.visibility)
    }

    @Test
    fun rewardedVideoReportsItsRewardOrNotAvailable() {
        val home = startToHome()
        var earned = 0
        var errors = 0
        val listener = object : AdsManager.OnRewardedCloseListener {
            override fun onRewardEarned() { earned++ }
            override fun onRewardedError() { errors++ }
        }
        AdsManager(home).loadAndShowRewardedVideo(listener)
        // The loading dialog is already showing when the call returns, before the ad answers.
        assertTrue((ShadowDialog.getLatestDialog() as RewardedAdsDialog).isShowing)
        waitFor("the reward") { earned == 1 }
        // With rewarded ads off, the call reports an error at once and the dialog switches to its
        // not-available text.
        setAds("admob_rewarded", JSONObject().put("status", "0").put("id", JSONArray()))
        GetData.APP_CONFIG_JSON = JSONObject(server.config["APP_CONFIG"]!!)
        AdsManager(home).loadAndShowRewardedVideo(listener)
        assertEquals(1, errors)
        val dialog = ShadowDialog.getLatestDialog() as RewardedAdsDialog
        assertEquals(home.getString(R.string.rewarded_not_available), dialog.findViewById<TextView>(R.id.tvRewarded).text.toString())
        // Offline, the call reports an error as well, so the count reaches 2.
        setOnline(false)
        AdsManager(home).loadAndShowRewardedVideo(listener)
        assertEquals(2, errors)
    }

    @Test
    fun appOpenAdShowsWhenTheAppComesBack() {
        // The splash is driven by hand so that the home activity can be stopped and started again,
        // as when the user leaves and returns.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("the splash to finish") { splash.get().isFinishing }
        val intent = shadowOf(splash.get()).nextStartedActivity
        splash.pause().stop().destroy()
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        assertTrue(GetData.IS_ADMOB_APPOPEN)
        // After the splash was stopped and home is now stopped too, no activity remains started.
        // The next start therefore counts as a return to the foreground.
        home.pause().stop()
        // isShowingAd is private, so it is read through reflection.
        val showing = AppOpenManager::class.java.getDeclaredField("isShowingAd").apply { isAccessible = true }
        val manager = (RuntimeEnvironment.getApplication() as App).appOpenManager
        Instrumentation().callActivityOnStart(home.get())
        var shown = false
        // Main-looper tasks run one at a time and the flag is sampled after each, because the ad
        // may show and be cleared within one idle. The final assert shows that the flag was reset.
        while (!shadowOf(Looper.getMainLooper()).isIdle) {
            shadowOf(Looper.getMainLooper()).runOneTask()
            shown = shown || showing.getBoolean(manager)
        }
        assertTrue(shown)
        assertFalse(showing.getBoolean(manager))
    }

    /** Receives MovieDataList's answers the way the app's screens do. */
    class Probe(activity: Activity) : ContextWrapper(activity), MovieDataList.ServiceResponse {
        /**
         * -1 means no answer has arrived yet; waitFor polls it.
         */
        var pages = -1
        override fun pageList(size: Int) { pages = size }
        override fun pageData(size: Int, list: ArrayList<MoviesData>) {}
        override fun searchList(searchList: ArrayList<MoviesData>) {}
        override fun relatedList(movieData: MovieData, relatedList: ArrayList<MoviesData>) {}
    }

    @Test
    fun configReadsFollowTheFetchedConfig() {
        val more = JSONArray(server.config["MORE_APPS"]!!)
        // An entry without "package" is appended. The comparison below with all but the last entry
        // expects getMoreAppsData to leave it out.
        more.put(JSONObject().put("name", "no package"))
        server.config["MORE_APPS"] = more.toString()
        // Two banner ids, so getAdmobBannerId may return either.
        setAds("admob_banner", JSONObject().put("status", "1").put("id", JSONArray().put("b1").put("b2")))
        val home = startToHome()
        val getData = GetData(home)
        assertFalse(getData.checkOfflineUpdate())
        assertFalse(getData.checkOfflineMaintenance())
        val custom = JSONObject(server.config["CUSTOM_ADS_DATA"]!!)
        assertEquals(listOf(custom.getString("name"), custom.getString("url"), custom.getString("logo")), getData.getCustomAdsData())
        assertTrue(getData.isMoreApps())
        assertEquals((0 until more.length() - 1).map { more.getJSONObject(it).getString("package") },
            getData.getMoreAppsData().map { it.appPackage })
        assertTrue(getData.getAdmobBannerId() in listOf("b1", "b2"))
        // The click counter: with a count of 3 only every third check reaches the status.
        AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
        // With AppTest's INTERSTITIAL_CLICK_COUNT of 3 and the counter reset to 1, calls 3 and 6
        // return true.
        assertEquals(listOf(false, false, true, false, false, true), (1..6).map { getData.checkAdmobInterstitial() })
        val probe = Probe(home)
        // Reading pageList starts the request. The answer reaches Probe.pageList on a later looper
        // pass.
        MovieDataList(probe).pageList
        waitFor("the page count") { probe.pages != -1 }
        // The expected count is the length of the stub server's movies array, fetched directly.
        assertEquals(JSONArray(java.net.URL(server.baseUrl + "movies").readText()).length(), probe.pages)
    }
}
