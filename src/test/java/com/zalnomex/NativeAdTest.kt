/*
 * Checks AdsProvider.initNative against a TemplateView and a plain loading view on a MainActivity.
 * The call must hide the template and show the loading view at once. Once the main looper runs the
 * load's answer, a loaded ad goes to the callback and to the template, which turns white and shows
 * while the loading view hides. A failed load hides both views. failLoadsWith is reset after each
 * test because it is static.
 */
package com.zalnomex

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NativeAdTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val template = TemplateView(activity)
    private val loading = View(activity)
    private var received: NativeAd? = null

    @After
    fun loadAdsAgain() {
        AdRequest.failLoadsWith = null
    }

    private fun initNative() {
        AdsProvider.initNative(activity, { received = it }, template, loading)
        assertEquals(View.INVISIBLE, template.visibility)
        assertEquals(View.VISIBLE, loading.visibility)
        // The ad request answers through a post to the main looper, so nothing after the call
        // changes until this idle.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loadedAdIsBoundToTheWhiteTemplateAndShown() {
        initNative()
        assertNotNull(received)
        assertSame(received, template.nativeAd)
        assertEquals(Color.WHITE, (template.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, template.visibility)
        assertEquals(View.INVISIBLE, loading.visibility)
    }

    @Test
    fun failedLoadHidesBothViews() {
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_NETWORK_ERROR
        initNative()
        assertNull(received)
        assertNull(template.nativeAd)
        assertEquals(View.INVISIBLE, template.visibility)
        assertEquals(View.INVISIBLE, loading.visibility)
    }
}
