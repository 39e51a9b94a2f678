/*
 * Keeps one app-open ad per process. onCreate starts a single load, and its callback stores the ad
 * in appOpenAd; showAdIfAvailable later shows that ad over the caller's activity. That field is
 * the state both paths share, and it is cleared once the ad shows or fails to show, so an ad is
 * shown at most once. Callers resume only through onShowAdComplete, which runs whether or not an
 * ad was there.
 */
package com.zalnomex

import android.app.Activity
import android.app.Application
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * The app's Application class: loads one app-open ad at start and shows it when Splash asks.
 */
class MetricaID : Application() {

    private var appOpenAd: AppOpenAd? = null

    override fun onCreate() {
        super.onCreate()
        AppOpenAd.load(this, AD_ID_APP_OPEN, AdRequest.Builder().build(),
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    Log.d(TAG_APP_OPEN, "Ad was loaded.")
                    appOpenAd = ad
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(TAG_APP_OPEN, "Ad failed to load: ${adError.message}")
                }
            })
    }

    /**
     * Shows the loaded ad and calls onShowAdComplete once it is dismissed or fails to show; with
     * no ad loaded, calls it at once.
     */
    fun showAdIfAvailable(activity: Activity, onShowAdComplete: () -> Unit) {
        // Kotlin smart-casts only this local copy to non-null, not the mutable property.
        val ad = appOpenAd
        if (ad == null) {
            Log.d(TAG_APP_OPEN, "The app open ad wasn't ready yet.")
            onShowAdComplete()
            return
        }
        // Set before show, since the show reports through it; onShowAdComplete waits for dismissal
        // or a failed show.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                Log.d(TAG_APP_OPEN, "Ad showed fullscreen content.")
                appOpenAd = null
            }

            override fun onAdDismissedFullScreenContent() {
                Log.d(TAG_APP_OPEN, "Ad was dismissed.")
                onShowAdComplete()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(TAG_APP_OPEN, "Ad failed to show.")
                appOpenAd = null
                onShowAdComplete()
            }
        }
        ad.show(activity)
    }
}
