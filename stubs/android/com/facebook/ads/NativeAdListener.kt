// Stand-in for the Facebook Audience Network SDK (not available here):
// callbacks of a native ad.
package com.facebook.ads

interface NativeAdListener : AdListener {
    fun onMediaDownloaded(ad: Ad)
}
