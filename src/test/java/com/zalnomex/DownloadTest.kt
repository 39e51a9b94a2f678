/*
 * Drives Activity7's download under Robolectric. Download leads to a request for a new document,
 * either through a rewarded-ad dialog or, when no ad is loaded, after a two-second wait. The
 * bundled zip is then copied into whatever document comes back. The test's documents provider
 * answers the document URIs from a temporary directory, so the test can read the bytes back and
 * make the copy fail. pickDocument plays the picker by checking the request and answering it with
 * RESULT_OK.
 */
package com.zalnomex

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.view.View
import com.google.android.gms.ads.AdRequest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileNotFoundException

/** Plays the documents provider that Android would supply: one file per document. */
class DocumentsStandIn : ContentProvider() {
    /**
     * A new temporary directory for each provider; a URI ending in document/high_school_map.zip
     * maps to high_school_map.zip in it, named by the last path segment.
     */
    val dir: File = java.nio.file.Files.createTempDirectory("documents").toFile()
    var failWrites = false

    fun file(uri: Uri) = File(dir, uri.lastPathSegment!!)

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Throwing before any file is touched makes the copy fail, while the empty document that
        // pickDocument created is left for the screen to remove.
        if (failWrites) throw FileNotFoundException("No space left for $uri")
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        // This is the call that DocumentsContract.deleteDocument makes, with the URI under
        // EXTRA_URI; any other method does nothing and returns null.
        if (method == "android:deleteDocument") {
            file(extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!).delete()
        }
        return null
    }

    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class DownloadTest {

    /**
     * Registered under the authority in the URI below, so the screen's resolver calls land here;
     * each test gets a new provider and directory.
     */
    private val documents = Robolectric.setupContentProvider(DocumentsStandIn::class.java, "test.documents")
    private val document = Uri.parse("content://test.documents/document/high_school_map.zip")

    @After
    fun loadAdsAgain() {
        // The flag is static, so a failure left set here would make every load in later tests fail
        // too.
        AdRequest.failLoadsWith = null
    }

    private fun openDownloadScreen() = Robolectric.buildActivity(Activity7::class.java).setup().get()

    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** A dialog button's click reaches its listener through the main looper. */
    private fun AlertDialog.click(button: Int) {
        getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Clicks Download and, with no ad loaded yet, waits out the two seconds it gives a load. */
    private fun Activity7.clickDownloadAndWait() {
        findViewById<View>(R.id.download).performClick()
        val loadingLayout = findViewById<View>(R.id.loadingLayout)
        assertEquals(View.VISIBLE, loadingLayout.visibility)
        idleUntil { loadingLayout.visibility == View.GONE }
        // Checked again because idleUntil gives up after 5 s without failing.
        assertEquals(View.GONE, loadingLayout.visibility)
    }

    /** Plays the document picker: checks what was asked for, creates the document, returns it. */
    private fun Activity7.pickDocument() {
        // Removes the oldest request made for a result, so each call answers one request.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(Activity7.CREATE_FILE, request.requestCode)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertTrue(request.intent.hasCategory(Intent.CATEGORY_OPENABLE))
        assertEquals("application/zip", request.intent.type)
        assertEquals("high_school_map.zip", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        documents.file(document).createNewFile()
        shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(document))
    }

    @Test
    fun rewardedAdGatesSavingTheMapIntoThePickedDocument() {
        val controller = Robolectric.buildActivity(Activity7::class.java).setup()
        val screen = controller.get()
        screen.findViewById<View>(R.id.download).performClick()
        val dialog = dialog()!!
        assertEquals(screen.getString(R.string.rewarded_dialog_message), shadowOf(dialog).message)
        assertNull(shadowOf(screen).nextStartedActivity)

        dialog.click(DialogInterface.BUTTON_POSITIVE)
        assertFalse(AdsProvider.isRewardedLoaded())
        // Peeking leaves the request queued, so after this cancel pickDocument answers that same
        // request again, now with a document.
        val cancelled = shadowOf(screen).peekNextStartedActivityForResult().intent
        shadowOf(screen).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertFalse(documents.file(document).exists())

        screen.pickDocument()
        assertArrayEquals(screen.assets.open("high_school_map.zip").readBytes(), documents.file(document).readBytes())
        assertEquals(screen.getString(R.string.saved_in_downloads), ShadowToast.getTextOfLatestToast())
        val manager = screen.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() also fails if the save posted more than one notification.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(screen.getString(R.string.notif_title), shadowOf(notification).contentTitle)
        assertEquals(screen.getString(R.string.notif_body), shadowOf(notification).contentText)
        assertEquals(android.R.drawable.stat_sys_download_done, notification.smallIcon.resId)
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(notification.contentIntent).savedIntent.action)

        val saved = Bundle()
        // The recreated screen must have restored the picked URI in order to save it again.
        controller.recreate().saveInstanceState(saved)
        assertEquals(document, saved.getParcelable<Uri>("key_file_uri"))
    }

    @Test
    fun withoutLoadedAdTheLoadOutcomeDecidesAfterTwoSeconds() {
        // No ad can load, so the click waits out the two seconds and, on a non-network failure,
        // goes straight to the document request.
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_INTERNAL_ERROR
        val screen = openDownloadScreen()
        screen.clickDownloadAndWait()
        assertNull(dialog())
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, shadowOf(screen).nextStartedActivity.action)

        // A network failure instead ends the attempt with neither dialog nor request.
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_NETWORK_ERROR
        screen.clickDownloadAndWait()
        assertTrue(AdsProvider.isRewardedNetworkError())
        assertNull(dialog())
        assertNull(shadowOf(screen).nextStartedActivity)

        // With loads working, an ad arrives during the wait and brings up the dialog; No closes
        // it, requests nothing and leaves the ad loaded.
        AdRequest.failLoadsWith = null
        screen.clickDownloadAndWait()
        assertFalse(AdsProvider.isRewardedNetworkError())
        dialog()!!.click(DialogInterface.BUTTON_NEGATIVE)
        assertNull(dialog())
        assertNull(shadowOf(screen).nextStartedActivity)
        assertTrue(AdsProvider.isRewardedLoaded())
    }

    @Test
    fun failedCopyShowsTheErrorAndDeletesTheCreatedDocument() {
        val screen = openDownloadScreen()
        screen.findViewById<View>(R.id.download).performClick()
        dialog()!!.click(DialogInterface.BUTTON_POSITIVE)
        // Set only now, so the ad and the pick work and just the copy fails.
        documents.failWrites = true

        screen.pickDocument()
        assertEquals(screen.getString(R.string.download_error), ShadowToast.getTextOfLatestToast())
        assertFalse(documents.file(document).exists())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.loadingLayout).visibility)
        assertTrue(screen.findViewById<View>(R.id.mainLayout).isEnabled)
    }

    @Test
    fun leavingWithinTheTwoSecondsShowsNoDialog() {
        // Loads fail during setup, so no ad is ready at the click, then work again, so one loads
        // during the wait.
        AdRequest.failLoadsWith = AdRequest.ERROR_CODE_INTERNAL_ERROR
        val controller = Robolectric.buildActivity(Activity7::class.java).setup()
        AdRequest.failLoadsWith = null
        controller.get().findViewById<View>(R.id.download).performClick()
        controller.pause().stop().destroy()

        // The wait runs on a timer thread in real time, so this sleep must be real; the idle then
        // runs whatever that timer posted.
        Thread.sleep(3000)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(AdsProvider.isRewardedLoaded())
        assertNull(dialog())
    }
}
