// Stand-in for the Facebook Audience Network SDK (not available here):
// callbacks of a banner ad load.
package com.facebook.ads

interface AdListener {
    fun onError(ad: Ad, adError: AdError)

    fun onAdLoaded(ad: Ad)

    fun onAdClicked(ad: Ad)

    fun onLoggingImpression(ad: Ad)
}
