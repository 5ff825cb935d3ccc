/*
 * Sets up app-wide services when the process starts: Flurry analytics with logging on, an
 * AppOpenManager kept on this instance, then OneSignal push messaging.
 */
package com.zenrenor.shreekrishnaleela

import android.app.Application

import com.dalvatix.firebaseandadsutils.AppOpenManager
import com.flurry.android.FlurryAgent
import com.onesignal.OneSignal

class App : Application() {
    companion object {
        /**
         * Mutable base address kept in the companion, so any code can read or change it as
         * App.URL.
         */
        var URL = "http://media-feed.example/aa/"
    }

    lateinit var appOpenManager: AppOpenManager

    override fun onCreate() {
        super.onCreate()

        val flurry = FlurryAgent.Builder()
                .withLogEnabled(true)
        flurry.build(this, "YOUR_FLURRY_API_KEY")

        appOpenManager = AppOpenManager(this)

        OneSignal.initWithContext(this)
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID")
    }
}
