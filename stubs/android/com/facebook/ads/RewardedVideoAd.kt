// Stand-in for the Facebook Audience Network SDK (not available here):
// loadAd reports loaded on the main looper (no network); show() reports the video completed
// then closed on the main looper.
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class RewardedVideoAd(context: Context, placementId: String) : Ad {
    private var listener: RewardedVideoAdListener? = null

    fun buildLoadAdConfig(): LoadConfigBuilder = LoadConfigBuilder()

    fun loadAd(config: LoadConfig) {
        listener = config.listener
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(this) }
    }

    fun show() {
        Handler(Looper.getMainLooper()).post {
            listener?.onRewardedVideoCompleted()
            listener?.onRewardedVideoClosed()
        }
    }

    class LoadConfigBuilder internal constructor() {
        private var listener: RewardedVideoAdListener? = null

        fun withAdListener(listener: RewardedVideoAdListener): LoadConfigBuilder {
            this.listener = listener
            return this
        }

        fun build(): LoadConfig = LoadConfig(listener)
    }

    class LoadConfig internal constructor(internal val listener: RewardedVideoAdListener?)
}
