// Stand-in for Google Mobile Ads (com.google.android.gms.ads.OnUserEarnedRewardListener), which is
// not served here. The stand-in never shows an ad, so no reward is ever earned.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {

    void onUserEarnedReward(RewardItem rewardItem);
}
