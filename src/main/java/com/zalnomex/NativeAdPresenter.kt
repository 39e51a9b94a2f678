/*
 * Wraps an AdMob AdLoader that fetches a native ad and shows it in a TemplateView, swapping a
 * loading placeholder for the ad. The constructor hides the template, shows the loading view and
 * builds the loader, and loadNative then starts a request. When an ad arrives, the caller's
 * callback receives it first, and then the white-background style and the ad are applied to the
 * template. The listener reveals the template on success and hides both views on failure.
 */
package com.zalnomex

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import com.google.android.ads.nativetemplates.NativeTemplateStyle
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class NativeAdPresenter(context: Context, forNativeAdCallback: (NativeAd) -> Unit, view: TemplateView, loading: View) {

    private val adLoader: AdLoader
    /**
     * The style is built once and applied again to the template for every ad that arrives.
     */
    private val style: NativeTemplateStyle = NativeTemplateStyle.Builder().withMainBackgroundColor(ColorDrawable(Color.WHITE)).build()

    init {
        // Until a load finishes only the loading view is visible, so the empty template stays
        // hidden.
        view.visibility = View.INVISIBLE
        loading.visibility = View.VISIBLE
        adLoader = AdLoader.Builder(context, "ca-app-pub-6318528987805890/8119943261")
            .forNativeAd { ad: NativeAd ->
                forNativeAdCallback(ad)
                view.setStyles(style)
                view.setNativeAd(ad)

            }
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.d(TAG_NATIVE, "The native ad is loaded." )
                    view.visibility = View.VISIBLE
                    loading.visibility = View.INVISIBLE
                }

                override fun onAdFailedToLoad(adError : LoadAdError) {
                    Log.d(TAG_NATIVE, "The native ad is failed to load: " + adError.responseInfo)
                    view.visibility = View.INVISIBLE
                    // On failure both views are hidden, leaving the area blank instead of showing
                    // a loader that never ends.
                    loading.visibility = View.INVISIBLE
                }

            })
            .withNativeAdOptions(NativeAdOptions.Builder()
                // Methods in the NativeAdOptions.Builder class can be
                // used here to specify individual options settings.
                .build())
            .build()
    }

    /**
     * Each call starts a fresh request on the same loader, and its results come back through the
     * callbacks built in init.
     */
    fun loadNative(adRequest : AdRequest) {
        adLoader.loadAd(adRequest)
    }

}
