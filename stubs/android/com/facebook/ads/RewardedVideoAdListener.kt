// Stand-in for the Facebook Audience Network SDK (not available here):
// callbacks of a rewarded video ad.
package com.facebook.ads

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted()

    fun onRewardedVideoClosed()
}
