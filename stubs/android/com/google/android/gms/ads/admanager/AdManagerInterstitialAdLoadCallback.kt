// Stand-in for the Google Mobile Ads SDK (not available here):
// the result of AdManagerInterstitialAd.load; both methods do nothing unless overridden.
package com.google.android.gms.ads.admanager

import com.google.android.gms.ads.LoadAdError

abstract class AdManagerInterstitialAdLoadCallback {
    open fun onAdLoaded(interstitialAd: AdManagerInterstitialAd) {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}
}
