/*
 * Process-wide singleton that holds one presenter per ad format and sends every call to it. Each
 * init function creates its presenter and starts a load. Because the fields are lateinit, any
 * load, show or is call made before the matching init throws UninitializedPropertyAccessException.
 * Activity7 relies on the banner and rewarded parts.
 */
package com.zalnomex

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.nativead.NativeAd

object AdsProvider {
    private lateinit var mAdView: AdaptiveBannerAdPresenter
    private lateinit var mInterstitialAd: InterstitialAdPresenter
    private lateinit var mNativeAd: NativeAdPresenter
    private lateinit var mRewardedAd: RewardedAdPresenter
    /**
     * A single AdRequest is built once and reused for every load of every format.
     */
    private val adRequest = AdRequest.Builder().build()

    fun isInterstitialLoaded() = mInterstitialAd.isLoaded()

    fun initInterstitial(context: Context) {
        mInterstitialAd = InterstitialAdPresenter()
        loadInterstitial(context)
    }

    fun loadInterstitial(context: Context) {
        mInterstitialAd.loadInter(context, adRequest)
    }

    fun showInterstitial(context: Activity) {
        mInterstitialAd.showInter(context)
    }

    fun initAdView(context: Context, adSize: AdSize, containerView: ViewGroup) {
        mAdView = AdaptiveBannerAdPresenter(context, adSize)
        mAdView.addViewToViewContainer(containerView)
        loadAdView()
    }

    fun loadAdView() {
        mAdView.loadAdView(adRequest)
    }

    fun isRewardedNetworkError() = mRewardedAd.isNetworkError

    /**
     * This reads the presenter's current state and never starts a load; Activity7 calls
     * loadRewarded itself when this returns false.
     */
    fun isRewardedLoaded() = mRewardedAd.isLoaded

    fun initRewarded(context: Context) {
        mRewardedAd = RewardedAdPresenter()
        loadRewarded(context)
    }

    fun loadRewarded(context: Context) {
        mRewardedAd.loadRewarded(context, adRequest)
    }

    fun showRewarded(
        activityContext: Activity,
        onUserEarnedRewardListener: OnUserEarnedRewardListener
    ) {
        mRewardedAd.showRewarded(activityContext, onUserEarnedRewardListener)
    }

    fun initNative(
        context: Context,
        forNativeAdCallback: ((NativeAd) -> Unit),
        view: TemplateView,
        loading: View
    ) {
        mNativeAd = NativeAdPresenter(context, forNativeAdCallback, view, loading)
        mNativeAd.loadNative(adRequest)
    }
}
