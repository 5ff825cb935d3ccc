/*
 * Fetches the app's remote configuration at splash time, keeps the parsed result in the companion
 * object and in the "DATA" preferences, and then answers ad and more-apps queries from that state.
 * The two-argument constructor starts the fetch at once. On a successful task, the callback parses
 * APP_CONFIG and MORE_APPS, persists the maintenance, update, more-apps and custom-ad values, and
 * copies ad settings into AdsManager before calling one SplashInterface method. The one-argument
 * constructor only opens preferences, so those instances read the static JSON left by an earlier
 * fetch in the same process. Each ad id getter picks one id at random from its configured array.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.dalvatix.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GetData {
    /**
     * Assigned only by the fetch getter, so it stays null in instances built with the one-argument
     * constructor.
     */
    var mFirebaseRemoteConfig: FirebaseRemoteConfig? = null
    var configSettings: FirebaseRemoteConfigSettings? = null
    private val context: Context
    private var versionCode: Int = 0
    /**
     * Set only by the two-argument constructor; the one-argument constructor leaves it null.
     */
    private var splashInterface: SplashInterface? = null
    lateinit var preferences: SharedPreferences
    /**
     * One editor is shared by every write in this class, so values put but not yet applied are
     * flushed by whichever apply or commit runs next.
     */
    lateinit var editor: SharedPreferences.Editor

    /**
     * Implemented by the Activity passed to the two-argument constructor; on a successful fetch,
     * each branch of the callback calls exactly one of these methods.
     */
    interface SplashInterface {
        fun handleShowUpdateDialog(pkgName: String)

        fun handleShowMaintenanceDialog()

        fun handleStartApp()
    }

    //============================================
    //Splash screen
    //============================================
    constructor(c: Context, versionCode: Int) {
        context = c
        this.versionCode = versionCode
        // The context must implement SplashInterface, and must also be an Activity for the
        // completion listener; any other context fails these casts.
        splashInterface = c as SplashInterface
        preferences = c.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        editor = preferences.edit()
        // Reading this property runs its getter, which starts the fetch; the value itself is Unit
        // and is discarded.
        remoteConfig
    }

    /**
     * Opens preferences without fetching, for screens that only query the state already loaded.
     */
    constructor(c: Context) {
        context = c
        preferences = c.getSharedPreferences("DATA", Context.MODE_PRIVATE)
        editor = preferences.edit()
    }

    /**
     * Reads the flag saved by the last successful fetch; it is false until a fetch has stored one.
     */
    fun checkOfflineUpdate(): Boolean {
        return preferences.getBoolean("UPDATE", false)
    }

    fun checkOfflineMaintenance(): Boolean {
        return preferences.getBoolean("MAINTENANCE", false)
    }

    /**
     * The -1 default means no flag has been stored yet.
     */
    private fun getCustomAdsFlag(): Int {
        return preferences.getInt("CUSTOM_ADS", -1)
    }

    /**
     * A null argument clears the three stored ad fields to empty strings; otherwise the string
     * must be a JSON object with name, url and logo keys.
     */
    private fun setCustomAds(strCustomAds: String?) {
        try {
            if (strCustomAds == null) {
                editor.putString("ad_name", "")
                editor.putString("ad_url", "")
                editor.putString("ad_logo", "")
            } else {
                val jsonObject = JSONObject(strCustomAds)
                editor.putString("ad_name", jsonObject.getString("name"))
                editor.putString("ad_url", jsonObject.getString("url"))
                editor.putString("ad_logo", jsonObject.getString("logo"))
            }
            editor.apply()
            editor.commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Always returns three entries, in the order name, url, logo, with empty strings for fields
     * never stored.
     */
    fun getCustomAdsData(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add(preferences.getString("ad_name", "")!!)
        list.add(preferences.getString("ad_url", "")!!)
        list.add(preferences.getString("ad_logo", "")!!)
        return list
    }

    /**
     * True only after a successful fetch that reached the more-apps step.
     */
    fun isMoreApps(): Boolean {
        return preferences.getBoolean("isMoreApps", false)
    }

    // Fetches the remote config (retrying on failure) and reports the result to the splash screen
    private val remoteConfig: Unit
        /**
         * A custom getter with side effects: every read registers config settings and defaults and
         * starts a new fetch.
         */
        private get() {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            configSettings =
                FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(1).build()
            mFirebaseRemoteConfig!!.setConfigSettingsAsync(configSettings!!)
            // The defaults from the XML resource give getString a value for keys that the backend
            // does not send.
            mFirebaseRemoteConfig!!.setDefaultsAsync(R.xml.remote_config_defaults)

            mFirebaseRemoteConfig!!.fetchAndActivate()
                .addOnFailureListener { remoteConfig }
                .addOnCompleteListener(context as Activity) { task ->
                    if (task.isSuccessful) {

                        APP_CONFIG = mFirebaseRemoteConfig!!.getString("APP_CONFIG")
                        MORE_APPS = mFirebaseRemoteConfig!!.getString("MORE_APPS")
                        URL = mFirebaseRemoteConfig!!.getString("URL")

                        // Any of three remote values triggers maintenance: APP_CONFIG equal to
                        // "0", MORE_APPS equal to "0", or MAINTENANCE equal to "1".
                        if (APP_CONFIG == "0" || MORE_APPS == "0" || mFirebaseRemoteConfig!!.getString("MAINTENANCE") == "1") {
                            editor.putBoolean("MAINTENANCE", true)
                            editor.apply()
                            editor.commit()
                            // With APP_CONFIG_JSON null, every check method returns false, so no
                            // ads are enabled for the rest of the process.
                            APP_CONFIG_JSON = null
                            MORE_APPS_ARRAY = null
                            splashInterface!!.handleShowMaintenanceDialog()
                        } else {
                            try {
                                // This put is not applied here; it is written by the apply in
                                // whichever branch runs next, including the catch.
                                editor.putBoolean("MAINTENANCE", false)
                                APP_CONFIG_JSON = JSONObject(APP_CONFIG)
                                MORE_APPS_ARRAY = JSONArray(MORE_APPS)

                                // Only an install older than the remote version_code is sent to
                                // the update dialog; a newer build starts as usual.
                                if (versionCode < APP_CONFIG_JSON!!.getInt("version_code")) {
                                    // Stored so that checkOfflineUpdate can report the pending
                                    // update on a later launch.
                                    editor.putBoolean("UPDATE", true)
                                    editor.apply()
                                    editor.commit()
                                    splashInterface!!.handleShowUpdateDialog(APP_CONFIG_JSON!!.getString("package"))
                                } else {
                                    editor.putBoolean("UPDATE", false)
                                    // Copies the ad pacing settings into AdsManager. A missing key
                                    // throws, and control goes to the catch, which starts the app
                                    // with earlier AdsManager values.
                                    AdsManager.INTERSTITIAL_CLICK_COUNT =
                                        APP_CONFIG_JSON!!.getJSONObject("ads")
                                            .getInt("interstitial_click_count")
                                    AdsManager.INTERSTITIAL_ON_BACK = APP_CONFIG_JSON!!.getJSONObject("ads")
                                        .getBoolean("interstitial_on_back")
                                    AdsManager.NATIVE_AD_AFTER_POSITION =
                                        APP_CONFIG_JSON!!.getJSONObject("ads")
                                            .getInt("native_ad_after_position")
                                    // optBoolean yields false when custom_banner_show is missing,
                                    // so this key alone never causes the catch.
                                    AdsManager.customAds = APP_CONFIG_JSON!!.getJSONObject("ads")
                                        .optBoolean("custom_banner_show")

                                    if (MORE_APPS_ARRAY != null && MORE_APPS != null) {
                                        editor.putBoolean("isMoreApps", true)

                                    } else {
                                        editor.putBoolean("isMoreApps", false)
                                    }
                                    editor.apply()
                                    editor.commit()
                                    // Example: stored flag -1 on first run and remote
                                    // custom_ad_flag 2 differ, so 2 is stored and CUSTOM_ADS_DATA
                                    // is re-read; later launches with flag 2 skip this.
                                    if (getCustomAdsFlag() != APP_CONFIG_JSON!!.getInt("custom_ad_flag")) {
                                        editor.putInt(
                                            "CUSTOM_ADS",
                                            APP_CONFIG_JSON!!.getInt("custom_ad_flag")
                                        )
                                        // The pending CUSTOM_ADS int is written by the apply
                                        // inside setCustomAds, unless its JSON parse fails.
                                        setCustomAds(mFirebaseRemoteConfig!!.getString("CUSTOM_ADS_DATA"))
                                    }
                                    splashInterface!!.handleStartApp()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()

                                if (MORE_APPS_ARRAY != null && MORE_APPS != null) {
                                    editor.putBoolean("isMoreApps", true)
                                } else {
                                    editor.putBoolean("isMoreApps", false)
                                }
                                editor.apply()
                                editor.commit()
                                splashInterface!!.handleStartApp()
                            }
                        }
                    }
                }
        }

    /**
     * Builds the more-apps list from the static array of the last successful fetch; it is empty
     * when no array is held.
     */
    fun getMoreAppsData(): ArrayList<MoreAppsModel> {
        val list = ArrayList<MoreAppsModel>()
        if (MORE_APPS_ARRAY == null) {
            return list
        }
        var i = 0
        val size = MORE_APPS_ARRAY!!.length()
        if (size > 0) {
            do {
                try {
                    // An entry missing name, package or logo is skipped while the others are kept:
                    // with three entries and the second lacking logo, two models result.
                    list.add(
                        MoreAppsModel(
                            MORE_APPS_ARRAY!!.getJSONObject(i).getString("name"),
                            MORE_APPS_ARRAY!!.getJSONObject(i).getString("package"),
                            MORE_APPS_ARRAY!!.getJSONObject(i).getString("logo")
                        )
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                i++
            } while (i < size)
        }
        return list
    }

    //============================================
    //All ads screen
    //============================================
    @Throws(JSONException::class)
    fun checkAds(): Boolean {
        // Only the exact string "1" enables ads; a missing ads object or ads_status key throws
        // JSONException to the caller.
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_status") == "1"
        }
    }

    @Throws(JSONException::class)
    fun isFacebook(): Boolean {
        //1 for facebook || 2 for admob
        return APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_priority") == "1"
    }

    @Throws(JSONException::class)
    fun isAdmob(): Boolean {
        //1 for facebook || 2 for admob
        return APP_CONFIG_JSON!!.getJSONObject("ads").getString("ads_priority") == "2"
    }

    @Throws(JSONException::class)
    fun checkFacebookBanner(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_banner")
                .getString("status") == "1"
        }
    }

    @Throws(JSONException::class)
    fun checkFacebookInterstitial(): Boolean {
        if (APP_CONFIG_JSON == null) {
            // The counter still advances before any config exists, so clicks made before the fetch
            // count toward the next ad slot.
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
            return false
        } else if (AdsManager.TOTAL_INTERSTITIAL_CLICK == AdsManager.INTERSTITIAL_CLICK_COUNT) {
            AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
            return APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial")
                .getString("status") == "1"
        } else {
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
            return false
        }
    }

    @Throws(JSONException::class)
    fun checkFacebookRewarded(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_rewarded")
                .getString("status") == "1"
        }
    }

    /**
     * Same status test as checkFacebookInterstitial but leaves the click counter unchanged, so it
     * ignores the pacing.
     */
    @Throws(JSONException::class)
    fun checkFacebookInterstitialForceFully(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial")
                .getString("status") == "1"
        }
    }

    @Throws(JSONException::class)
    fun checkFacebookNative(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_native")
                .getString("status") == "1"
        }
    }

    /**
     * Collects every id string from fb_banner.id. A JSONException is only logged and leaves the
     * list with the ids read before it.
     */
    fun getFacebookBannerId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_banner")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The array must hold at least one id; with zero ids, nextInt(0) throws
        // IllegalArgumentException.
        return list[Random().nextInt(list.size)]
    }

    fun getFacebookInterstitialId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_interstitial")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    fun getFacebookNativeId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_native")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    fun getFacebookRewardedId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("fb_rewarded")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    @Throws(JSONException::class)
    fun checkAdmobBanner(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_banner")
                .getString("status") == "1"
        }
    }

    @Throws(JSONException::class)
    fun checkAdmobInterstitial(): Boolean {
        // Uses the same AdsManager counter as checkFacebookInterstitial, so calls to either method
        // advance one shared count.
        if (APP_CONFIG_JSON == null) {
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
            return false
        } else if (AdsManager.TOTAL_INTERSTITIAL_CLICK == AdsManager.INTERSTITIAL_CLICK_COUNT) {
            AdsManager.TOTAL_INTERSTITIAL_CLICK = 1
            return APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial")
                .getString("status") == "1"
        } else {
            AdsManager.TOTAL_INTERSTITIAL_CLICK++
            return false
        }
    }

    @Throws(JSONException::class)
    fun checkAdmobRewarded(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_rewarded")
                .getString("status") == "1"
        }
    }

    /**
     * Reads admob_interstitial.status directly, with no click counting.
     */
    @Throws(JSONException::class)
    fun checkAdmobInterstitialForceFully(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial")
                .getString("status") == "1"
        }
    }

    @Throws(JSONException::class)
    fun checkAdmobNative(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_native")
                .getString("status") == "1"
        }
    }

    /**
     * Same status test for the admob_appopen block, which has its own id getter below.
     */
    @Throws(JSONException::class)
    fun checkAdmobAppOpen(): Boolean {
        return if (APP_CONFIG_JSON == null) {
            false
        } else {
            APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_appopen")
                .getString("status") == "1"
        }
    }

    /**
     * Same random pick as the Facebook getters, drawn from admob_banner.id; the same one-id
     * minimum applies.
     */
    fun getAdmobBannerId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_banner")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    fun getAdmobInterstitialId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_interstitial")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }


    fun getAdmobNativeId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_native")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    fun getAdmobRewardedId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_rewarded")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    /**
     * Example: with an id array of two strings, each call returns either one with equal chance.
     */
    fun getAdmobAppOpenId(): String {
        val list = ArrayList<String>()
        try {
            val jsonArray = APP_CONFIG_JSON!!.getJSONObject("ads").getJSONObject("admob_appopen")
                .getJSONArray("id")
            var i = 0
            val size = jsonArray.length()
            if (size > 0) {
                do {
                    list.add(jsonArray.getString(i))
                    i++
                } while (i < size)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return list[Random().nextInt(list.size)]
    }

    /**
     * State shared by all instances: the fetch callback writes it, and every check and getter
     * reads it, so one-argument instances see the latest fetch in the process.
     */
    companion object {
        var URL: String = ""
        var APP_CONFIG: String = "NONE"
        var MORE_APPS: String? = "NONE"
        /**
         * JvmField exposes these as plain static fields to Java callers, without getters or
         * setters.
         */
        @JvmField
        var APP_CONFIG_JSON: JSONObject? = null
        @JvmField
        var MORE_APPS_ARRAY: JSONArray? = null


        var IS_ADMOB_APPOPEN: Boolean = false
        var ADMOB_APPOPEN_ID: String = ""
    }
}
