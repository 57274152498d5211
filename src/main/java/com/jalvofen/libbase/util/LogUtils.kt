package com.jalvofen.libbase.util

import android.content.pm.ApplicationInfo
import android.util.Log
import com.jalvofen.libbase.appContext

/**
 * Logging facade. Debug lines are written only by a debuggable build; warnings always.
 */
object LogUtils {
    private const val DEFAULT_TAG = "JetpackMvvm"

    /**
     * Read once, from the application's debuggable flag. Before the application context is set
     * nothing is known, so debug lines are dropped.
     */
    private val debuggable: Boolean by lazy {
        runCatching { appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }
            .getOrDefault(false)
    }

    fun debugInfo(message: String?) = debugInfo(DEFAULT_TAG, message)

    fun debugInfo(tag: String, message: String?) {
        if (debuggable) Log.d(tag, message.toString())
    }

    fun warnInfo(tag: String, message: String?) {
        Log.w(tag, message.toString())
    }
}
