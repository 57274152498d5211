/*
 * Drops SDK log entries below a minimum level and writes the rest to the logcat call that matches
 * each entry's level.
 */
package io.cloudx.sdk.internal

import android.util.Log
import io.cloudx.sdk.CloudXLogLevel

/**
 * Routes SDK log entries to Android's logcat.
 */
internal object LogcatHandler : CXLogHandler {
    /**
     * Volatile so that a level set on one thread is seen by log calls on other threads.
     */
    @Volatile
    var minLevel: CloudXLogLevel = CloudXLogLevel.NONE

    override fun log(entry: CXLogger.LogEntry) {
        // Entries at exactly minLevel still pass.
        if (entry.level.priority < minLevel.priority) return
        when (entry.level) {
            CloudXLogLevel.VERBOSE -> Log.v(entry.tag, entry.message, entry.throwable)
            CloudXLogLevel.DEBUG -> Log.d(entry.tag, entry.message, entry.throwable)
            CloudXLogLevel.INFO -> Log.i(entry.tag, entry.message, entry.throwable)
            CloudXLogLevel.WARN -> Log.w(entry.tag, entry.message, entry.throwable)
            CloudXLogLevel.ERROR -> Log.e(entry.tag, entry.message, entry.throwable)
            CloudXLogLevel.NONE -> {}
        }
    }
}
