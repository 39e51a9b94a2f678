/*
 * Checks the chain of screens from MainActivity to Activity7. Next shows the loaded interstitial
 * and opens the following screen; with no interstitial loaded, it waits two seconds first. Each
 * screen shows a banner as wide as the display. Interstitial shows are counted from log lines
 * under TAG_INTER rather than from ad objects. DownloadTest also uses idleUntil from this file.
 */
package com.zalnomex

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/**
 * Runs the main looper until done() holds, for up to 5 s of real time: the screens wait on a
 * java.util.Timer, whose thread keeps real time, and then post to the main looper.
 */
fun idleUntil(done: () -> Boolean) {
    val started = System.currentTimeMillis()
    // done() is checked before each sleep, so a condition that is already true returns at once;
    // after 5000 ms the loop just stops, so callers assert the condition again.
    while (!done() && System.currentTimeMillis() - started < 5000) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * In the order Next leads through them; zipWithNext pairs each with its successor, giving six
     * clicks, and Activity7 is only ever a target.
     */
    private val screens = listOf(
        MainActivity::class.java, Activity2::class.java, Activity3::class.java, Activity4::class.java,
        Activity5::class.java, Activity6::class.java, Activity7::class.java
    )

    @After
    fun loadAdsAgain() {
        AdRequest.failLoadsWith = null
    }

    /**
     * Counts over every log line of the test so far, so callers compare the count before and
     * after.
     */
    private fun interstitialsShown() =
        ShadowLog.getLogsForTag(TAG_INTER).count { it.msg == "Ad showed fullscreen content." }

    private fun Activity.visibilityOf(id: Int) = findViewById<View>(id).visibility

    @Test
    fun nextOpensEachScreenInTurnOverTheLoadedInterstitial() {
        screens.zipWithNext { from, to ->
            val screen = Robolectric.buildActivity(from).setup().get()
            assertTrue(AdsProvider.isInterstitialLoaded())
            val shown = interstitialsShown()

            screen.findViewById<View>(R.id.next).performClick()

            assertEquals(to.name, shadowOf(screen).nextStartedActivity.component?.className)
            assertEquals(shown + 1, interstitialsShown())
            // The shown ad must be used up by the time the click returns.
            assertFalse(AdsProvider.isInterstitialLoaded())
            assertEquals(View.GONE, screen.visibilityOf(R.id.loadingLayout))
            assertTrue(screen.findViewById<View>(R.id.mainLayout).isEnabled)
        }
    }

    @Test
    fun withoutLoadedInterstitialNextWaitsTwoSecondsAndShowsOneLoadedMeanwhile() {
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_INTERNAL_ERROR
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertFalse(AdsProvider.isInterstitialLoaded())

        screen.findViewById<View>(R.id.next).performClick()
        assertEquals(View.VISIBLE, screen.visibilityOf(R.id.loadingLayout))
        assertFalse(screen.findViewById<View>(R.id.mainLayout).isEnabled)
        // loadInterstitial is called by hand with loads working again, so an ad arrives during the
        // wait; the idle runs that load's answer.
        AdRequest.failLoadsWith = null
        AdsProvider.loadInterstitial(screen)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(screen).nextStartedActivity)

        val clicked = System.currentTimeMillis()
        idleUntil { screen.visibilityOf(R.id.loadingLayout) == View.GONE }
        // At least 1900 ms, leaving 100 ms of slack on two seconds measured in real time.
        assertTrue(System.currentTimeMillis() - clicked >= 1900)
        assertEquals(Activity2::class.java.name, shadowOf(screen).nextStartedActivity?.component?.className)
        assertEquals(1, interstitialsShown())
        assertEquals(View.GONE, screen.visibilityOf(R.id.loadingLayout))
        assertTrue(screen.findViewById<View>(R.id.mainLayout).isEnabled)
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun eachScreenLoadsAScreenWideBanner() {
        screens.forEach { type ->
            val screen = Robolectric.buildActivity(type).setup().get()
            val container = screen.findViewById<FrameLayout>(R.id.adViewContainer)
            val banner = container.getChildAt(0) as AdView

            assertEquals(View.VISIBLE, container.visibility)
            assertEquals(AD_ID_BANNER, banner.adUnitId)
            assertEquals(360, banner.adSize.width)
            assertTrue(banner.isLoaded)
        }
    }
}
