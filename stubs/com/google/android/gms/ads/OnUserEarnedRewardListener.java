// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads;

public interface OnUserEarnedRewardListener {
    /**
     * No RewardItem argument, unlike the SDK.
     */
    void onUserEarnedReward();
}
