// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd extends FullScreenAd {
    /**
     * Ignores context and unit ID; the real SDK requests an ad for that unit.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        RewardedAd ad = new RewardedAd();
        request.answer(() -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    /** The user watches the ad to its end, so the reward is earned before it is dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(listener::onUserEarnedReward);
    }
}
