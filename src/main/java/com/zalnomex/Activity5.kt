/*
 * Each screen in a chain leads to Activity6 and pairs that move with a full-screen ad from
 * AdsProvider. onCreate wires the next button and prepares an interstitial plus a banner sized by
 * getAdSize to fit adViewContainer. On a tap, showNextScreen raises a loading overlay. If an
 * interstitial is ready, it opens the next screen at once. Otherwise it waits 2000 ms on a Timer,
 * checks once more, and opens the next screen regardless of the result.
 */
package com.zalnomex

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdSize
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.util.Timer
import kotlin.concurrent.timerTask

class Activity5 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_5)
        val nextButton = findViewById<Button>(R.id.next)
        nextButton.setOnClickListener { showNextScreen() }

        initAds()
    }

    /**
     * Registers this activity for the interstitial, then supplies the computed banner size and the
     * container the banner should be placed in.
     */
    private fun initAds() {
        AdsProvider.initInterstitial(context = this)
        val adSize = getAdSize()
        AdsProvider.initAdView(
            context = this, adSize = adSize, containerView = findViewById(R.id.adViewContainer)
        )
    }

    /**
     * Turns the container width from pixels into dp for an anchored adaptive banner; for example,
     * 1080 px at density 3.0 gives 360 dp, with any fraction truncated.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        // Called from onCreate before layout, the container may still report width 0, which the
        // fallback below handles.
        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun showNextScreen() {
        val nextScreen = Intent(this@Activity5, Activity6::class.java)
        showLoadingLayout()
        if (AdsProvider.isInterstitialLoaded()) {
            // Open the next screen and show the ad over it
            startActivity(nextScreen)
            AdsProvider.showInterstitial(context = this)
            hideLoadingLayout()
        } else {
            // Give the ad time to load, then open the next screen
            val timer = Timer()
            timer
                .schedule(
                    timerTask {
                        // Cancelling inside the one-shot task allows the Timer's thread to end
                        // once it has run.
                        timer.cancel()
                        // startActivity and view updates are posted to the UI thread because this
                        // callback executes on the timer thread.
                        this@Activity5.runOnUiThread {
                            // Show the ad if it has loaded in the meantime
                            startActivity(nextScreen)
                            // There is just this one recheck; if the ad is still not loaded, the
                            // user moves on without it.
                            if (AdsProvider.isInterstitialLoaded()) {
                                AdsProvider.showInterstitial(context = this@Activity5)
                            }
                            hideLoadingLayout()
                        }
                    },
                    2000
                )
        }
    }

    /**
     * The 3000 ms ring animation runs longer than the 2000 ms wait, so the delayed path hides it
     * before it completes.
     */
    private fun showLoadingLayout() {
        findViewById<CircularProgressBar>(R.id.cp).progress = 0f
        findViewById<CircularProgressBar>(R.id.cp).setProgressWithAnimation(100f, 3000)
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE

        findViewById<RelativeLayout>(R.id.mainLayout).isEnabled = false
    }

    /**
     * Reverses showLoadingLayout; both branches invoke it on the UI thread, so this screen is
     * normal again when the user returns.
     */
    private fun hideLoadingLayout() {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE

        findViewById<RelativeLayout>(R.id.mainLayout).isEnabled = true
    }
}
