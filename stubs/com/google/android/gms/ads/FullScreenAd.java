// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
// The part that the stand-in's interstitial, rewarded and app-open ads share.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private FullScreenContentCallback fullScreenContentCallback;

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Reports the ad shown, runs what happens while it is up, then reports it dismissed. */
    protected void present(Runnable whileShown) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) callback.onAdShowedFullScreenContent();
        // Dismissed within this same call; in the SDK, only the user's close dismisses.
        whileShown.run();
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
