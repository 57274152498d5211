package io.cloudx.sdk.internal.util

import android.os.Handler
import android.os.Looper
import androidx.annotation.RestrictTo
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Utilities related to threads: main/IO dispatchers, main handler,
 * scope creation and running code on the main thread.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal object ThreadUtils {

    val mainDispatcher: CoroutineDispatcher = Dispatchers.Main
    val IODispatcher: CoroutineDispatcher = Dispatchers.IO

    // Handler bound to the main looper, created on first use.
    private val mainHandlerLazy by lazy {
        Handler(Looper.getMainLooper())
    }

    private fun getMainHandler(): Handler {
        return mainHandlerLazy
    }

    /**
     * Create a coroutine scope bound to IO dispatcher.
     */
    fun createIOScope(tag: String): CoroutineScope {
        return createScope(tag, IODispatcher)
    }

    /**
     * Create a coroutine scope bound to Main dispatcher.
     */
    fun createMainScope(tag: String): CoroutineScope {
        return createScope(tag, mainDispatcher)
    }

    /**
     * Internal scope creator that installs a CoroutineExceptionHandler and forwards
     * uncaught exceptions to CXLogger and CXSdk telemetry.
     */
    internal fun createScope(
        tag: String,
        dispatcher: CoroutineDispatcher = mainDispatcher
    ): CoroutineScope {
        // The element is keyed as CoroutineExceptionHandler so coroutines look it up in the
        // context.
        val handler = object :
            AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {

            override fun handleException(context: CoroutineContext, exception: Throwable) {
                CXLogger.e(
                    tag,
                    "Uncaught coroutine exception",
                    exception,
                )

                val message = exception.message
                val errMessage = StringBuilder()
                errMessage
                    .append("Uncaught coroutine exception in ")
                    .append(tag)
                    .append(": ")
                    .append(message ?: exception::class.simpleName)

                val stackTrace = exception.stackTraceToString()

                // Be defensive: avoid cascading failures while reporting.
                runCatching {
                    // Before the SDK instance exists, the exception is only logged. Any throw from
                    // the trackers is swallowed so it never escapes the handler.
                    CXSdk.getInstanceOrNull()?.sdkContext?.apply {
                        eventTracker.trackError(errMessage.toString(), stackTrace)
                        eventTelemetryTracker.trackError(errMessage.toString(), stackTrace)
                    }
                }
            }
        }

        // SupervisorJob keeps one failed child from cancelling its siblings or the scope itself.
        // The handler then receives exceptions from launch-started children that nothing else
        // catches.
        return CoroutineScope(SupervisorJob() + dispatcher + handler)
    }

    /**
     * Run the given block on the main thread.
     * If already on the main thread, execute immediately; otherwise post to main handler.
     */
    fun runOnMain(block: () -> Unit) {
        // On the main thread the block runs synchronously, before runOnMain returns. From any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            getMainHandler().post {
                block()
            }
        }
    }
}
