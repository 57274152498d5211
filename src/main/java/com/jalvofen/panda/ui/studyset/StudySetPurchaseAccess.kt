/*
 * Tracks which deck ids may make content-generation requests while current() is true. allows()
 * accepts a request only if its deck id was granted, and any call made while current() is false
 * clears every grant.
 */
package com.jalvofen.panda.ui.studyset

import java.util.concurrent.ConcurrentHashMap

internal class StudySetPurchaseAccess(
    private val current: () -> Boolean,
) {
    private val grantedDeckIds = ConcurrentHashMap.newKeySet<Long>()

    fun allows(method: String, path: String): Boolean =
        if (!current()) {
            grantedDeckIds.clear()
            false
        } else {
            StudySetNetworkPolicy.contentGenerationDeckId(method, path)
                ?.let(grantedDeckIds::contains) == true
        }

    fun grant(deckId: Long) {
        if (deckId > 0L && current()) grantedDeckIds.add(deckId)
    }
}
