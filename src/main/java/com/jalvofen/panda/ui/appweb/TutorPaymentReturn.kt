/*
 * Holds one pending payment return and emits its reply script at most once. The result must come
 * for the same uid and generation, within ten minutes of the start, and be purchased, dismissed or
 * failed.
 */
package com.jalvofen.panda.ui.appweb

internal class TutorPaymentReturn(
    val requestId: String,
    val source: String,
    private val uid: String,
    private val generation: Long,
    private val startedAt: Long,
) {
    private var completed = false

    fun complete(
        currentUid: String,
        currentGeneration: Long,
        now: Long,
        result: String,
    ): String? {
        if (completed) return null
        // Set before the checks, so a rejected call also uses up the return. For example, now -
        // startedAt = -1 fails the range check.
        completed = true
        // The result is only accepted within ten minutes of the start.
        if (currentUid != uid || currentGeneration != generation ||
            now - startedAt !in 0L..600_000L
        ) return null
        if (result !in setOf("purchased", "dismissed", "failed")) return null
        return TutorNativeBridge.paymentScript(requestId, source, result)
    }
}
