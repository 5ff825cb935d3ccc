// Stand-in for the Facebook Audience Network SDK (not available here):
// callbacks of an interstitial ad.
package com.facebook.ads

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad)

    fun onInterstitialDismissed(ad: Ad)
}
