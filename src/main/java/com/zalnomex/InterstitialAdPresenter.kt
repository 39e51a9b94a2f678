/*
 * Loads and shows one interstitial ad through the Google Mobile Ads SDK. interAd is the only
 * state: the load callback fills it, and a failed load or a shown ad clears it. isLoaded and
 * showInter read it. Once an ad has been shown, loadInter must be called again before another can
 * appear.
 */
package com.zalnomex

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialAdPresenter {

    /**
     * Non-null exactly when an ad is ready to show; isLoaded reports only this.
     */
    private var interAd: InterstitialAd? = null

    fun isLoaded(): Boolean {
        return interAd != null
    }

    fun loadInter(context: Context, adRequest: AdRequest) {
        InterstitialAd.load(
            context,
            AD_ID_INTERSTITIAL,
            adRequest,
            interstitialAdLoadCallback
        )

        interAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showInter(activityContext: Activity) {
        when {
            interAd != null -> {
                interAd?.show(activityContext)
            }
            else -> {
                Log.d(TAG_INTER, "The interstitial ad wasn't ready yet.")
            }
        }
    }

    private val interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG_INTER, "Ad failed to load: ${adError.message}")
            interAd = null
        }

        // The content callback is attached here so the shown ad can clear interAd.
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d(TAG_INTER, "Ad was loaded.")
            interAd = interstitialAd
            interstitialAd.fullScreenContentCallback = fullScreenContentCallback
        }
    }

    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG_INTER, "Ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
            Log.d(TAG_INTER, "Ad failed to show.")
        }

        // Clearing the ad once it appears makes isLoaded false, so the same ad is never shown
        // twice.
        override fun onAdShowedFullScreenContent() {
            Log.d(TAG_INTER, "Ad showed fullscreen content.")
            interAd = null
        }
    }
}
