/*
 * Shows a start screen whose button leads to Activity2, and sets up an interstitial and an
 * adaptive banner through AdsProvider when created. Pressing the button shows a loading overlay
 * with an animated circular progress bar. If the interstitial is ready, the next screen starts and
 * the ad shows at once. Otherwise a one-shot timer waits two seconds, then starts the screen and
 * shows the ad only if it loaded in the meantime. The overlay is hidden on both paths.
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
import java.util.TimerTask

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.next).setOnClickListener {
            showNextScreen()
        }
        initAds()
    }

    /**
     * The banner width in dp is the container width in pixels divided by density. For example,
     * 1080 px at density 2.75 gives 392 dp. Before layout the container width is 0, so the full
     * screen width is used instead.
     */
    private fun getAdSize(): AdSize {
        val defaultDisplay = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        defaultDisplay.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels =
            findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    private fun initAds() {
        AdsProvider.initInterstitial(this@MainActivity)
        AdsProvider.initAdView(this@MainActivity, getAdSize(), findViewById(R.id.adViewContainer))
    }

    private fun showNextScreen() {
        val intent = Intent(this, Activity2::class.java)
        showLoadingLayout()
        if (AdsProvider.isInterstitialLoaded()) {
            startActivity(intent)
            AdsProvider.showInterstitial(this)
            hideLoadingLayout()
        } else {
            // Give the interstitial a moment to load before moving on
            val timer = Timer()
            // Runs once, 2000 ms after the click.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Cancelling inside run ends the timer's thread after this single task.
                    timer.cancel()
                    // TimerTask runs off the main thread, so starting the activity and touching
                    // views must be posted to the UI thread.
                    runOnUiThread {
                        startActivity(intent)
                        if (AdsProvider.isInterstitialLoaded())
                            AdsProvider.showInterstitial(this@MainActivity)
                        hideLoadingLayout()
                    }
                }
            }, 2000)
        }
    }

    private fun showLoadingLayout() {
        findViewById<CircularProgressBar>(R.id.cp).progress = 0f
        // The bar animates from 0 to 100 over 3000 ms, longer than the 2000 ms wait, so the
        // overlay can hide before the bar is full.
        findViewById<CircularProgressBar>(R.id.cp).setProgressWithAnimation(100f, 3000)
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.mainLayout).isEnabled = false
    }

    private fun hideLoadingLayout() {
        findViewById<FrameLayout>(R.id.loadingLayout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.mainLayout).isEnabled = true
    }


}
