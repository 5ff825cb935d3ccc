// Stand-in for the Google Mobile Ads SDK (not available here):
// told when a rewarded ad gives its reward.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
