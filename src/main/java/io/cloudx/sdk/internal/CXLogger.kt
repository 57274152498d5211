package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXLogLevel
import io.cloudx.sdk.CloudXLogger
import java.util.concurrent.CopyOnWriteArrayList

/** A log line offered to every registered [CXLogHandler]. */
internal interface CXLogHandler {
    fun log(entry: CXLogger.LogEntry)
    fun onAdded() {}
    fun onRemoved() {}
}

/**
 * The SDK's logger: every line becomes a [LogEntry] handed to each handler ([LogcatHandler] is
 * always present; others, such as remote logging, are added while configured).
 */
internal object CXLogger {

    data class LogEntry(
        val level: CloudXLogLevel,
        val tag: String,
        val message: String,
        val throwable: Throwable? = null,
        val timestamp: Long = System.currentTimeMillis(),
    )

    private val handlers = CopyOnWriteArrayList<CXLogHandler>(listOf(LogcatHandler))

    fun addHandler(handler: CXLogHandler) {
        if (handlers.addIfAbsent(handler)) handler.onAdded()
    }

    fun removeHandler(handler: CXLogHandler) {
        if (handlers.remove(handler)) handler.onRemoved()
    }

    fun forComponent(component: String): CloudXLogger = ScopedLogger(component)

    fun forAdUnit(component: String, adUnitId: String): CloudXLogger = ScopedLogger(component, adUnitId)

    fun v(tag: String, message: String, throwable: Throwable? = null) = log(CloudXLogLevel.VERBOSE, tag, message, throwable)
    fun d(tag: String, message: String, throwable: Throwable? = null) = log(CloudXLogLevel.DEBUG, tag, message, throwable)
    fun i(tag: String, message: String, throwable: Throwable? = null) = log(CloudXLogLevel.INFO, tag, message, throwable)
    fun w(tag: String, message: String, throwable: Throwable? = null) = log(CloudXLogLevel.WARN, tag, message, throwable)
    fun e(tag: String, message: String, throwable: Throwable? = null) = log(CloudXLogLevel.ERROR, tag, message, throwable)

    private fun log(level: CloudXLogLevel, tag: String, message: String, throwable: Throwable?) {
        val entry = LogEntry(level, "CX:$tag", message, throwable)
        handlers.forEach { handler ->
            try {
                handler.log(entry)
            } catch (_: Exception) {
                // A failing handler must not break logging for the others.
            }
        }
    }
}
