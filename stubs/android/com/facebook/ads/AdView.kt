// Stand-in for the Facebook Audience Network SDK (not available here):
// a banner is a plain, empty FrameLayout; loadAd reports loaded on the main looper (no network).
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

class AdView(context: Context, placementId: String, adSize: AdSize) : FrameLayout(context), Ad {
    fun buildLoadAdConfig(): LoadConfigBuilder = LoadConfigBuilder()

    fun loadAd(config: LoadConfig) {
        val listener = config.listener ?: return
        Handler(Looper.getMainLooper()).post { listener.onAdLoaded(this) }
    }

    class LoadConfigBuilder internal constructor() {
        private var listener: AdListener? = null

        fun withAdListener(listener: AdListener): LoadConfigBuilder {
            this.listener = listener
            return this
        }

        fun build(): LoadConfig = LoadConfig(listener)
    }

    class LoadConfig internal constructor(internal val listener: AdListener?)
}
