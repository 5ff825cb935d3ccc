// Stand-in for the Facebook Audience Network SDK (not available here):
// base of native ads; loadAd reports loaded on the main looper (no network).
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

abstract class NativeAdBase(context: Context, placementId: String) : Ad {
    enum class MediaCacheFlag { ALL }

    fun buildLoadAdConfig(): LoadConfigBuilder = LoadConfigBuilder()

    fun loadAd(config: LoadConfig) {
        val listener = config.listener ?: return
        Handler(Looper.getMainLooper()).post { listener.onAdLoaded(this) }
    }

    class LoadConfigBuilder internal constructor() {
        private var listener: NativeAdListener? = null

        fun withAdListener(listener: NativeAdListener): LoadConfigBuilder {
            this.listener = listener
            return this
        }

        fun withMediaCacheFlag(flag: MediaCacheFlag): LoadConfigBuilder = this

        fun build(): LoadConfig = LoadConfig(listener)
    }

    class LoadConfig internal constructor(internal val listener: NativeAdListener?)
}
