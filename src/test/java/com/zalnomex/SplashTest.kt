/*
 * Checks Splash together with MetricaID's app-open ad, moving time only through idleFor on the
 * main looper. The countdown must have started MainActivity and finished Splash by one second past
 * COUNTER_TIME seconds, but not by one second before it. It must start nothing once Splash is
 * destroyed. A loaded ad must show and be dismissed along the way, as the app-open log lines show.
 */
package com.zalnomex

import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    @After
    fun loadAdsAgain() {
        AdRequest.failLoadsWith = null
    }

    private fun appOpenLog() = ShadowLog.getLogsForTag(TAG_APP_OPEN).map { it.msg }

    @Test
    fun withoutAppOpenAdMainActivityStartsWhenTheCountdownEnds() {
        // failLoadsWith is read when the posted answer runs, not when the load starts, so this can
        // still fail the load MetricaID started at application start.
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_INTERNAL_ERROR
        // Frames of the progress animation then no longer move the clock on by themselves.
        ShadowChoreographer.setPaused(true)
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertNotNull(splash.findViewById<CircularProgressBar>(R.id.cp))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Splash.COUNTER_TIME - 1))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // Two more seconds take the clock one second past COUNTER_TIME, so the end falls inside
        // this step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
        assertFalse(appOpenLog().contains("Ad showed fullscreen content."))
    }

    @Test
    fun splashLeftBeforeTheCountdownEndsStartsNothing() {
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_INTERNAL_ERROR
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(Splash::class.java).setup()
        // Destroyed before the end, Splash must not start anything when its time comes.
        controller.pause().stop().destroy()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Splash.COUNTER_TIME + 1))
        assertNull(shadowOf(controller.get()).nextStartedActivity)
    }

    @Test
    fun loadedAppOpenAdShowsBeforeMainActivityStarts() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Splash.COUNTER_TIME + 1))

        // The exact list also shows that the ad was shown once and never failed to show.
        assertEquals(
            listOf("Ad was loaded.", "Ad showed fullscreen content.", "Ad was dismissed."), appOpenLog()
        )
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
