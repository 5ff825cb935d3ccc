/*
 * Watches every activity of the application to detect returns to the foreground and shows an
 * app-open ad at each one. startedActivities counts starts minus stops. When it goes from zero to
 * one, showAdIfAvailable loads an ad with the current activity and shows it once the load answers.
 * isShowingAd blocks further loads while an ad is on screen, until a full-screen callback clears
 * it. currentActivity follows starts and resumes and is cleared when that activity is destroyed,
 * so a load that answers after it is gone shows nothing.
 */
package com.dalvatix.firebaseandadsutils

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * Shows the AdMob app-open ad each time the app comes to the foreground, once AdsManager has
 * found it enabled in the config (GetData.IS_ADMOB_APPOPEN, GetData.ADMOB_APPOPEN_ID).
 */
class AppOpenManager(application: Application) : Application.ActivityLifecycleCallbacks {
    private var currentActivity: Activity? = null
    private var startedActivities = 0
    /**
     * Set just before show and cleared by either full-screen callback.
     */
    private var isShowingAd = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    private fun showAdIfAvailable() {
        if (!GetData.IS_ADMOB_APPOPEN || isShowingAd) {
            return
        }
        // currentActivity cannot be null here, because onActivityStarted sets it just before this
        // call.
        AppOpenAd.load(currentActivity!!, GetData.ADMOB_APPOPEN_ID, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                // The load is asynchronous. If the activity was destroyed in the meantime, the
                // loaded ad is dropped.
                val activity = currentActivity ?: return
                appOpenAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        isShowingAd = false
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: com.google.android.gms.ads.AdError) {
                        isShowingAd = false
                    }
                }
                isShowingAd = true
                appOpenAd.show(activity)
            }

            // A failed load is ignored, and the next return to the foreground tries again.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {}
        })
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        // The first started activity means the app came to the foreground.
        if (startedActivities++ == 0) {
            showAdIfAvailable()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (currentActivity == activity) {
            currentActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
