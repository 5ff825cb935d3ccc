// Stand-in for the Google Mobile Ads SDK (not available here):
// the result of RewardedAd.load; both methods do nothing unless overridden.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(rewardedAd: RewardedAd) {}

    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}
