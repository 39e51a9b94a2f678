/*
 * Copies a zip bundled in the app's assets into a document the user creates, with a rewarded ad
 * placed in front of the copy. A click on the download button either shows the reward dialog or
 * waits briefly for a rewarded ad to load. Both paths end in createFile, which opens the system
 * document picker, and onActivityResult then hands the chosen Uri to beginDownload. A successful
 * copy posts a notification. A failed copy deletes the new document. fileUri is kept in the saved
 * instance state so it survives recreation.
 */
package com.zalnomex

import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener
import kotlinx.android.synthetic.main.activity_7.*
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Timer
import java.util.TimerTask

class Activity7: AppCompatActivity() {
    /**
     * Built once in onCreate and shown from both the click path and the delayed timer path.
     */
    private lateinit var dialog: AlertDialog

    /**
     * Converts the ad container width from pixels to dp for an anchored adaptive banner. In
     * onCreate the container is usually not laid out yet and has width 0, so the screen width is
     * used instead; for example 1080 px at density 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the document picker's result.
         */
        const val CREATE_FILE = 1111
        const val TAG = "TAG_DOWNLOAD_MOD"
        private const val KEY_FILE_URI = "key_file_uri"
        /**
         * The ID is fixed, so each successful save replaces the previous notification instead of
         * adding another.
         */
        private const val NOTIFY_ID = 1001
        private const val CHANNEL_ID = "notifications"
    }

    /**
     * Serves both as the asset name to read and as the title suggested for the new document.
     */
    private val modFileName = "high_school_map.zip"
    /**
     * Stays null until the document picker returns a Uri.
     */
    private var fileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_7)
        
        download.setOnClickListener { showAdBeforeDownloading() }

        // Must run before any click, because the AdsProvider calls used later read presenters that
        // only the init calls create.
        initAds()
        initDialog()
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable<Uri>(KEY_FILE_URI)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_FILE_URI, fileUri)
    }
    
    private fun initAds() {
        AdsProvider.initAdView(this, getAdSize(), adViewContainer)
        AdsProvider.initRewarded(this)
    }

    private fun initDialog() {
        dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rewarded_dialog_message)
            .setNegativeButton(R.string.rewarded_dialog_neg_button) { dialog, _ ->
                dialog.cancel() }
            .setPositiveButton(R.string.rewarded_dialog_pos_button) { _, _ ->
                when {
                    // If an ad is loaded, the file picker waits for the reward listener. Otherwise
                    // the picker opens at once, unless the last load hit a network error; in that
                    // case the dialog just closes.
                    AdsProvider.isRewardedLoaded() -> {
                        AdsProvider.showRewarded(this, onUserEarnedRewardListener)
                    }
                    !AdsProvider.isRewardedNetworkError() -> {
                        createFile()
                    }
                }
            }
            .setCancelable(false)
            .create()
    }

    /**
     * Shows the dialog at once when an ad is ready. Otherwise it starts a load, shows the loading
     * overlay and decides again after 2000 ms.
     */
    private fun showAdBeforeDownloading() {
        if (AdsProvider.isRewardedLoaded()) {
            dialog.show()

        } else {
            showLoadingLayout()
            AdsProvider.loadRewarded(this)

            // Give the rewarded ad a short time to load before deciding what to do
            val timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // Cancelling inside the single run ends the timer thread, so nothing else is
                    // ever scheduled on it.
                    timer.cancel()
                    // TimerTask runs on the timer's background thread, so all view and dialog work
                    // is moved to the main thread.
                    runOnUiThread {
                        // A dialog on a destroyed screen would crash with a bad token.
                        if (isDestroyed) return@runOnUiThread
                        hideLoadingLayout()
                        when {
                            AdsProvider.isRewardedLoaded() -> {
                                dialog.show()
                            }
                            // On a network error neither branch runs, so the overlay just hides
                            // and the user can tap again.
                            !AdsProvider.isRewardedNetworkError() -> {
                                createFile()
                            }
                        }
                    }
                }
            }, 2000)
        }
    }

    /**
     * The result comes back through onActivityResult under CREATE_FILE.
     */
    private fun createFile() {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "application/zip"
            putExtra(Intent.EXTRA_TITLE, modFileName)
        }

        startActivityForResult(intent, CREATE_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)

        if (requestCode == CREATE_FILE && resultCode == RESULT_OK) {
            // An OK result that carries no Uri does nothing.
            resultData?.data?.also { uri ->
                Log.d(Activity7.TAG, "onActivityResult: $uri")
                fileUri = uri

                beginDownload()
            }

        } else {
            Log.d(Activity7.TAG, "onActivityResult: " +
                    "\nrequestCode: $requestCode " +
                    "\nresultCode: $resultCode " +
                    "\nresultData: $resultData"
            )
        }
    }

    private fun beginDownload() {
        fileUri?.also { uri ->
            showLoadingLayout()
            try {
                // Both use blocks close their streams even when the copy throws.
                assets.open(modFileName).use { inputStream: InputStream ->
                    contentResolver.openOutputStream(uri, "wa")!!.use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }

                showNotification()
                hideLoadingLayout()

            } catch (e: IOException) {
                Log.e(Activity7.TAG, "Failed to copy asset file: $fileUri", e)
                Toast.makeText(this, R.string.download_error, Toast.LENGTH_SHORT).show()
                hideLoadingLayout()
                deleteCreatedFile()
            }
        }
    }

    /**
     * Creating a channel that already exists is a no-op, so calling this on every save is
     * harmless. Channels exist only on API 26 and later.
     */
    private fun showNotification() {
        Toast.makeText(this, getString(R.string.saved_in_downloads), Toast.LENGTH_SHORT).show()

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val importance = NotificationManager.IMPORTANCE_HIGH
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_ID, importance)
            notificationManager.createNotificationChannel(channel)
        }

        // Tapping the notification opens the system list of downloads.
        val intent = PendingIntent.getActivity(this, 0,
            Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), 0)

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_body))
            .setContentIntent(intent)
        notificationManager.notify(NOTIFY_ID, builder.build())
    }

    /**
     * Only FileNotFoundException is caught; any other exception from the delete propagates to
     * beginDownload's catch block.
     */
    private fun deleteCreatedFile() {
        fileUri?.also { uri ->
            try {
                DocumentsContract.deleteDocument(contentResolver, uri)
            } catch (e: FileNotFoundException) {
                Log.e(Activity7.TAG, "Failed to delete $uri", e)
            }
        }
    }

    /**
     * Runs only when the ad reports that the reward was earned, so closing the ad early never
     * opens the file picker.
     */
    private val onUserEarnedRewardListener = OnUserEarnedRewardListener {
        Log.d(TAG_REWARDED, "User earned the reward.")
        createFile()
    }

    private fun showLoadingLayout() {
        cp.progress = 0f
        // The animation takes 3000 ms, longer than the 2000 ms wait in showAdBeforeDownloading.
        cp.setProgressWithAnimation(100f, 3000)
        loadingLayout.visibility = View.VISIBLE
        mainLayout.isEnabled = false
    }

    private fun hideLoadingLayout() {
        loadingLayout.visibility = View.GONE
        mainLayout.isEnabled = true
    }
}
