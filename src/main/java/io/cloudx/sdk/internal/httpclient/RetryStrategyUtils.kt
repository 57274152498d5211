/*
 * Runs OkHttp requests with an optional per-call timeout and retries them according to a
 * RetryStrategy. executeWithRetry loops up to maxAttempts times, and a retryable status or a
 * non-interrupt IOException leads to retryDelay. retryDelay logs and then sleeps for the time
 * delayFor computes, which prefers a server Retry-After value from parseRetryAfter over the
 * strategy's own delay.
 */
package io.cloudx.sdk.internal.httpclient

import com.google.firebase.perf.network.FirebasePerfOkHttpClient

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.withIOContext

import java.io.IOException
import java.io.InterruptedIOException
import java.util.concurrent.TimeUnit

import kotlin.math.pow
import kotlin.random.Random

import kotlinx.coroutines.delay

private val logger = CXLogger.forComponent("HttpRetry")

/**
 * Returns the wait in milliseconds before the next attempt. A Retry-After value wins over every
 * strategy, even None.
 */
internal fun RetryStrategy.delayFor(attempt: Int, retryAfterMs: Long?): Long {
    if (retryAfterMs != null) return retryAfterMs
    return when (this) {
        is RetryStrategy.None -> 0L
        is RetryStrategy.Constant -> {
            // The jitter falls in the range from 0 up to, but not including, randomizationMs.
            val jitter = if (randomizationMs > 0) Random.nextLong(randomizationMs) else 0L
            delayMs + jitter
        }
        is RetryStrategy.Exponential -> {
            // The delay doubles per attempt and is then capped: baseDelayMs 500 and attempt 2 give
            // 2000, or maxDelayMs if that is smaller. Jitter then adds up to about a tenth more.
            val exponential = (baseDelayMs * 2.0.pow(attempt).toLong()).coerceAtMost(maxDelayMs)
            val jitter = Random.nextLong(exponential / 10 + 1)
            exponential + jitter
        }
    }
}

internal suspend fun RetryStrategy.retryDelay(
    attempt: Int,
    responseCode: Int? = null,
    retryAfterMs: Long? = null,
) {
    val waitMs = delayFor(attempt, retryAfterMs)
    val reason = responseCode?.let { "HTTP $it" } ?: "error"
    // attempt is zero-based and refers to the attempt that just failed, so the next one is shown
    // as attempt + 2.
    logger.d("Attempt ${attempt + 2}/$maxAttempts after $reason, waiting ${waitMs}ms")
    delay(waitMs)
}

internal fun okhttp3.OkHttpClient.executeCall(
    request: okhttp3.Request,
    timeoutMs: Long?,
): okhttp3.Response {
    return newCall(request).also { call ->
        timeoutMs?.let { call.timeout().timeout(it, TimeUnit.MILLISECONDS) }
    }.let { FirebasePerfOkHttpClient.execute(it) }
}

internal fun isRetryableStatus(statusCode: Int): Boolean =
    statusCode in 500..599 || statusCode == 429 || statusCode == 408

internal fun parseRetryAfter(response: okhttp3.Response): Long? {
    val header = response.header("Retry-After") ?: return null
    // Only the seconds form is read: "5" gives 5000 ms, "120" is capped to 30000, and a date value
    // yields null.
    val result = header.toLongOrNull()?.let { (it * 1000).coerceAtMost(30_000) }
    if (result != null) {
        logger.d("Using Retry-After header: ${header}s")
    } else {
        logger.d("Ignoring unparseable Retry-After: $header")
    }
    return result
}

/**
 * Executes an HTTP request with optional timeout and retry.
 */
internal suspend fun okhttp3.OkHttpClient.executeWithRetry(
    request: okhttp3.Request,
    retry: RetryStrategy = RetryStrategy.None,
    timeoutMs: Long? = null,
): okhttp3.Response = withIOContext {
    var lastException: IOException? = null

    repeat(retry.maxAttempts) { attempt ->
        val isLastAttempt = attempt == retry.maxAttempts - 1

        try {
            val response = executeCall(request, timeoutMs)

            // On the last attempt a retryable status is returned to the caller instead of being
            // retried.
            if (isRetryableStatus(response.code) && !isLastAttempt) {
                val code = response.code
                val retryAfterMs = parseRetryAfter(response)
                // Closed before waiting, so the discarded response's connection is released.
                response.close()
                retry.retryDelay(attempt, responseCode = code, retryAfterMs = retryAfterMs)
                return@repeat
            }

            return@withIOContext response
        } catch (e: InterruptedIOException) {
            // Timeouts and interruptions are not retried.
            throw e
        } catch (e: IOException) {
            // Kept so that the final failure rethrows the error from the last attempt.
            lastException = e
            if (!isLastAttempt) {
                retry.retryDelay(attempt)
            }
        }
    }

    if (retry.maxAttempts > 1) logger.w("Request failed after ${retry.maxAttempts} attempts")
    throw lastException!!
}
