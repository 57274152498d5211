package com.jalvofen.panda.app.util

import android.app.ActivityManager
import android.content.Context
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.preference.Preferences

/**
 * Classifies the device once and keeps the result: low end means under 4 GB of memory, at most
 * 4 CPU cores, or a device Android itself reports as low-RAM.
 */
object DevicePerformanceDetector {
    private const val KEY = "isLowEndDevice"
    private const val LOW_END_MEMORY = 4L * 1024 * 1024 * 1024

    fun detectAndCache() {
        Preferences.global.putInt(KEY, if (detect()) 1 else 0)
    }

    /** Detects on first use when [detectAndCache] has not run yet. */
    fun isLowEndDevice(): Boolean {
        if (Preferences.global.getInt(KEY, -1) == -1) detectAndCache()
        return Preferences.global.getInt(KEY, 0) == 1
    }

    private fun detect(): Boolean {
        val manager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo().also { manager.getMemoryInfo(it) }
        return manager.isLowRamDevice || info.totalMem < LOW_END_MEMORY ||
            Runtime.getRuntime().availableProcessors() <= 4
    }
}
