/*
 * Holds one banner AdView created with the banner unit ID and the adaptive size passed in. Callers
 * attach it to a container and request an ad in separate steps; AdsProvider's initAdView does
 * both, in that order.
 */
package com.zalnomex

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class AdaptiveBannerAdPresenter(context: Context, adSize: AdSize) {

    private val adView: AdView

    init {
        this.adView = AdView(context).apply {
            adUnitId = AD_ID_BANNER
            setAdSize(adSize)
        }
    }

    fun addViewToViewContainer(adViewContainer: ViewGroup) {
        adViewContainer.addView(adView)
        adViewContainer.visibility = View.VISIBLE
    }

    fun loadAdView(adRequest: AdRequest) {
        adView.loadAd(adRequest)
    }
}
