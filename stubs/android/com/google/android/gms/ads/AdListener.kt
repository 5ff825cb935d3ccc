// Stand-in for the Google Mobile Ads SDK (not available here):
// callbacks of a banner view; every method does nothing unless overridden.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdOpened() {}

    open fun onAdClicked() {}

    open fun onAdClosed() {}
}
