// Stand-in for the Google Mobile Ads SDK (not available here):
// the reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded

class RewardItem
