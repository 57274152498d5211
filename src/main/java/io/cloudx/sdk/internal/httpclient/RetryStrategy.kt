/*
 * Describes how many attempts a request may make and how long to wait between them. Each variant
 * reports maxAttempts as its retries plus one, and None is fixed at one attempt.
 */
package io.cloudx.sdk.internal.httpclient

/**
 * Per-request retry strategy.
 */
internal sealed class RetryStrategy {

    /** Max total attempts (1 + retries). */
    abstract val maxAttempts: Int

    /** No retries. */
    object None : RetryStrategy() {
        override val maxAttempts: Int get() = 1
    }

    /** Constant delay between retries. */
    data class Constant(
        val maxRetries: Int,
        val delayMs: Long = 1000,
        val randomizationMs: Long = 1000
    ) : RetryStrategy() {
        init {
            // A negative retry count throws IllegalArgumentException at construction; zero is
            // allowed and gives a single attempt.
            require(maxRetries >= 0) { "maxRetries must be >= 0" }
        }
        override val maxAttempts: Int get() = maxRetries + 1
    }

    /** Exponential backoff. */
    data class Exponential(
        val maxRetries: Int,
        val baseDelayMs: Long = 1000,
        val maxDelayMs: Long = 30_000
    ) : RetryStrategy() {
        init {
            require(maxRetries >= 0) { "maxRetries must be >= 0" }
        }
        override val maxAttempts: Int get() = maxRetries + 1
    }
}
