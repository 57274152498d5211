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
     * The application's debuggable flag, read once the application context is set. Until then
     * debug lines are dropped.
     */
    private var debuggable: Boolean? = null

    private fun isDebuggable(): Boolean = debuggable
        ?: runCatching { appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0 }
            .getOrNull()?.also { debuggable = it }
        ?: false

    fun debugInfo(message: String?) = debugInfo(DEFAULT_TAG, message)

    fun debugInfo(tag: String, message: String?) {
        if (isDebuggable()) Log.d(tag, message.toString())
    }

    fun warnInfo(tag: String, message: String?) {
        Log.w(tag, message.toString())
    }
}
