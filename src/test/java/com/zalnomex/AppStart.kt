/*
 * Walks through the app's start. launch builds each activity through setup, which runs create,
 * start and resume, from the class its intent names. start passes every activity that the one in
 * front asks for back into launch. main runs the same test through JUnitCore, prints the failures
 * and sets the exit status, so it also works without a test runner.
 */
package com.zalnomex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The README's start: runs the app under Robolectric, its host here, as Android would. It starts
 * the launcher activity that the manifest names, lets the main looper run past the countdown,
 * starts each activity that is asked for, and prints which one is then in front.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    /**
     * The intent must name its class explicitly; an implicit intent fails at the !!.
     */
    private fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        var front = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        println("Started ${front.javaClass.simpleName} in ${app.javaClass.simpleName}")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Splash.COUNTER_TIME + 1))
        while (true) {
            front = launch(shadowOf(front).nextStartedActivity ?: break)
        }
        println("In front: ${front.javaClass.simpleName}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
