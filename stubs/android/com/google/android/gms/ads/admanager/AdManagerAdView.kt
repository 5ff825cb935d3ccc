// Stand-in for the Google Mobile Ads SDK (not available here):
// a banner is a plain, empty FrameLayout; loadAd reports loaded on the main looper (no network).
package com.google.android.gms.ads.admanager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize

class AdManagerAdView(context: Context) : FrameLayout(context) {
    private var listener: AdListener? = null

    var adUnitId: String? = null

    // The stand-in draws nothing, so the size is not used.
    fun setAdSize(adSize: AdSize) {}

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun loadAd(request: AdRequest) {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded() }
    }
}
