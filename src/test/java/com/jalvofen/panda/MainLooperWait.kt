package com.jalvofen.panda

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * Runs the main looper until [done] holds ([seconds] at most), then asserts that it does. With
 * [moveClock] the looper's clock moves with real time, so work posted with a delay runs too.
 */
fun waitFor(seconds: Int = 10, moveClock: Boolean = false, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    // [done] is asked once a round, so a condition that takes what it finds (a started activity) counts once.
    var held = done()
    while (!held && System.currentTimeMillis() < end) {
        if (moveClock) shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS) else shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
        held = done()
    }
    assertTrue(held)
}
