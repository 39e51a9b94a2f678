// Stand-in for the Google Mobile Ads SDK, which no registry here serves (see README).
// Written in Java so that Kotlin may override onAdFailedToShowFullScreenContent with AdError or AdError?.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's click and impression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
