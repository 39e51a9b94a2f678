/*
 * Splash screen that animates a circular progress bar and runs a ten-second countdown, then hands
 * off to MainActivity. When the countdown ends, it passes itself and a completion lambda to the
 * application's showAdIfAvailable if the application is a MetricaID, and that lambda opens
 * MainActivity. If the application is any other type, it opens MainActivity directly. onDestroy
 * cancels the timer so that onFinish cannot fire after the splash has closed.
 */
package com.zalnomex

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.mikhaellopez.circularprogressbar.CircularProgressBar

class Splash : AppCompatActivity() {

    private var secondsRemaining: Long = 0L
    private var timer: CountDownTimer? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val cp = findViewById<CircularProgressBar>(R.id.cp)
        cp.setProgressWithAnimation(100f, 14000)
        createTimer(COUNTER_TIME)
    }
    companion object {
        const val COUNTER_TIME = 10L
    }

    private fun createTimer(seconds: Long) {
        // With COUNTER_TIME of 10 this runs for 10 × 1000 = 10,000 ms, ticking once a second.
        timer = object : CountDownTimer(seconds * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Adding one rounds up, so with 9,400 ms left the value is 9 + 1 = 10 rather than
                // 9.
                secondsRemaining = (millisUntilFinished / 1000) + 1
            }

            override fun onFinish() {
                secondsRemaining = 0L

                // Show the ad (if available) when the countdown is complete.
                val application = application
                // Opening MainActivity here keeps the user from being left on the splash when the
                // application class is of another type.
                if (application !is MetricaID) {
                    Log.e(TAG_APP_OPEN, "Failed to cast application.")
                    startMainActivity()
                    return
                }

                // Good, show the ad.
                application.showAdIfAvailable(this@Splash) {
                    startMainActivity()
                }
            }
        }.start()
    }

    override fun onDestroy() {
        timer?.cancel()
        super.onDestroy()
    }

    /** Start the MainActivity.  */
    private fun startMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the splash from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish()
    }

}
