// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public final class InterstitialAd extends FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        InterstitialAd ad = new InterstitialAd();
        request.answer(() -> callback.onAdLoaded(ad), callback::onAdFailedToLoad);
    }

    /**
     * Shows nothing and ignores the activity; the callbacks fire at once.
     */
    public void show(Activity activity) {
        present(() -> { });
    }
}
