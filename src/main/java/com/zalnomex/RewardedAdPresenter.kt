/*
 * Holds at most one loaded rewarded ad and tracks whether a load failed for lack of network.
 * loadRewarded starts an asynchronous load. On success the load callback stores the ad, attaches
 * the full-screen callback and clears the network flag. On failure it drops the ad and sets the
 * flag if the error was a network error. showRewarded displays the stored ad if one is held, and
 * the full-screen callback drops it once shown, so a new load is needed before the next show.
 * isLoaded and isNetworkError expose this state so the caller can decide when to show or retry.
 */
package com.zalnomex

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class RewardedAdPresenter {

    private var rewAd : RewardedAd? = null
    private var networkError = false

    val isNetworkError get() = networkError

    val isLoaded get() = rewAd != null

    fun loadRewarded(context: Context, adRequest: AdRequest) {
        RewardedAd.load(context, "ca-app-pub-6318528987805890/5876923300", adRequest, rewardedAdLoadCallback)
        rewAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener)
    {
        // When no ad is held the call only logs, so nothing is shown and the listener is never
        // invoked.
        rewAd?.let { rewardedAd ->
            rewardedAd.show(activityContext, onUserEarnedRewardListener)
        } ?: run {
            Log.d(TAG_REWARDED, "The rewarded ad wasn't ready yet.")
        }
    }

    //####### CALLBACKS #########
    private val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError : LoadAdError) {
            Log.d(TAG_REWARDED, adError.message)
            // Dropping the ad here makes isLoaded false after any failed load, even if an earlier
            // ad was still held.
            rewAd = null
            if(adError.code == AdRequest.ERROR_CODE_NETWORK_ERROR)
            {
                Log.d(TAG_REWARDED, "onAdFailedToLoad: Network error")
                // The flag stays set through later failures of other kinds and is cleared only by
                // a successful load in onAdLoaded.
                networkError = true
            }
            if(adError.code == AdRequest.ERROR_CODE_INTERNAL_ERROR)
            {
                Log.d(TAG_REWARDED, "onAdFailedToLoad: Internal error")
            }
            Log.d(TAG_REWARDED, "onAdFailedToLoad: code = " + adError.code + ": " + adError.responseInfo.toString())
        }

        override fun onAdLoaded(rewardedAd : RewardedAd) {
            Log.d(TAG_REWARDED, "Ad was loaded.")
            rewAd = rewardedAd
            // Attaching the callback to each newly loaded ad is what lets it be dropped once
            // shown.
            rewardedAd.fullScreenContentCallback = fullScreenContentCallback
            networkError = false
        }

    }
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG_REWARDED, "Ad was dismissed.")
            // Don't set rewAd to null here.
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG_REWARDED, "Ad failed to show.")
            // Don't set rewAd to null here.
        }

        // Dropping the ad on show, not on dismissal, makes isLoaded false as soon as the ad is on
        // screen, so it cannot be shown twice.
        override fun onAdShowedFullScreenContent() {
            Log.d(TAG_REWARDED, "Ad showed fullscreen content.")
            // An ad can only be shown once.
            rewAd = null
        }
    }



}
