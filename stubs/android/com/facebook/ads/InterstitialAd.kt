// Stand-in for the Facebook Audience Network SDK (not available here):
// loadAd reports loaded on the main looper (no network); show() reports displayed then
// dismissed on the main looper. An ad can be shown once, after which it is no longer loaded.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(context: Context, placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null

    var isAdLoaded: Boolean = false
        private set

    fun buildLoadAdConfig(): LoadConfigBuilder = LoadConfigBuilder()

    fun loadAd(config: LoadConfig) {
        listener = config.listener
        Handler(Looper.getMainLooper()).post {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    fun show() {
        if (!isAdLoaded) return
        isAdLoaded = false
        Handler(Looper.getMainLooper()).post {
            listener?.onInterstitialDisplayed(this)
            listener?.onInterstitialDismissed(this)
        }
    }

    class LoadConfigBuilder internal constructor() {
        private var listener: InterstitialAdListener? = null

        fun withAdListener(listener: InterstitialAdListener): LoadConfigBuilder {
            this.listener = listener
            return this
        }

        fun build(): LoadConfig = LoadConfig(listener)
    }

    class LoadConfig internal constructor(internal val listener: InterstitialAdListener?)
}
