/*
 * Forwards each log call at the same level to CXLogger under a fixed component tag, first
 * prefixing the message with the ad unit ID in brackets when one was given.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXLogger

/**
 * [CloudXLogger] implementation that wraps [CXLogger] and optionally
 * prefixes messages with the ad unit ID.
 */
internal class ScopedLogger(
    private val component: String,
    private val adUnitId: String? = null
) : CloudXLogger {

    private fun formatMessage(message: String): String {
        // With adUnitId "abc", the message "loaded" becomes "[abc] loaded"; a null ID leaves the
        // message unchanged.
        return if (adUnitId != null) {
            "[$adUnitId] $message"
        } else {
            message
        }
    }

    /**
     * The throwable is passed on as is; only the message is rewritten.
     */
    override fun d(message: String, throwable: Throwable?) {
        CXLogger.d(component, formatMessage(message), throwable)
    }

    override fun e(message: String, throwable: Throwable?) {
        CXLogger.e(component, formatMessage(message), throwable)
    }

    override fun i(message: String, throwable: Throwable?) {
        CXLogger.i(component, formatMessage(message), throwable)
    }

    override fun v(message: String, throwable: Throwable?) {
        CXLogger.v(component, formatMessage(message), throwable)
    }

    override fun w(message: String, throwable: Throwable?) {
        CXLogger.w(component, formatMessage(message), throwable)
    }
}
