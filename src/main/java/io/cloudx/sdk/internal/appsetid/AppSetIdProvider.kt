/*
 * Fetches the App Set ID from Google Play services once and caches it in two volatile fields, with
 * null standing for failure. getAppSetId returns the cached value when the flag is set and
 * otherwise suspends on the client's task. On that task, success goes to AppSetIdCallback, failure
 * resumes with null here, and cancellation goes to AppSetIdCancelListener.
 */
package io.cloudx.sdk.internal.appsetid

import android.content.Context
import com.google.android.gms.appset.AppSet
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.withIOContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

internal class AppSetIdProvider(private val context: Context) {

    private val logger: CloudXLogger = CXLogger.forComponent("AppSetIdProvider")

    @Volatile
    private var appSetId: String? = null

    @Volatile
    private var appSetIdResolved: Boolean = false

    suspend fun getAppSetId(): String? {
        if (appSetIdResolved) {
            return appSetId
        }

        // Exceptions are logged and cached as null, so the fetch is not retried, while
        // cancellation is rethrown without caching anything.
        return withIOContext {
            appSetId = try {
                fetchAppSetId()
            } catch (exception: CancellationException) {
                throw exception
            } catch (throwable: Exception) {
                logger.w("Failed to get App Set ID", throwable)
                null
            }
            // Written after appSetId, so a reader that sees true also sees the stored ID.
            appSetIdResolved = true
            appSetId
        }
    }

    private suspend fun fetchAppSetId(): String? = suspendCancellableCoroutine { continuation ->
        val appSetIdClient = AppSet.getClient(context)
        val task = appSetIdClient.appSetIdInfo
        val callback = AppSetIdCallback(continuation)

        task.addOnSuccessListener { info ->
            callback.handleAppSetIdInfo(info)
        }

        task.addOnFailureListener { throwable ->
            logger.w("App Set ID request failed", throwable)
            // The isActive check skips resuming a coroutine that is already cancelled or already
            // resumed by another listener.
            if (continuation.isActive) {
                continuation.resume(null)
            }
        }

        task.addOnCanceledListener(AppSetIdCancelListener(continuation))
    }

    companion object {

        private val instanceHolder = ContextSingleton(::create)

        fun instance(context: Context): AppSetIdProvider {
            return instanceHolder.get(context)
        }

        private fun create(context: Context): AppSetIdProvider {
            return AppSetIdProvider(context = context)
        }
    }
}
