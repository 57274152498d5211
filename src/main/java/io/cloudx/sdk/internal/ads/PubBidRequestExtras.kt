package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.bid.coercePubBidRequestExtra
import java.util.concurrent.ConcurrentHashMap

/**
 * Stores local bid-request extras.
 */
internal class PubBidRequestExtras {
    private val logger = CXLogger.forComponent("PubBidRequestExtras")
    private val extras = ConcurrentHashMap<String, Any>()

    /** Store a value, or remove when value is null. */
    operator fun set(key: String, value: Any?) {
        // Whitespace-only keys count as blank too.
        if (key.isBlank()) {
            logger.w("Ignoring local extra parameter with empty key")
            return
        }
        if (value == null) {
            extras.remove(key)
            return
        }
        // If coercion returns null, nothing is stored and any earlier value for this key stays.
        val coerced = coercePubBidRequestExtra(key, value, logger) ?: return
        extras[key] = coerced
    }

    /** Returns a copy of the current extras. */
    fun snapshot(): Map<String, Any> = HashMap(extras)
}
