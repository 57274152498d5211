/*
 * Holds at most one pending binding notice for the current version and publishes it through a
 * StateFlow. offer stores it, and consume hands it out once. consume then latches consumed, so
 * later offers are ignored until reset clears both the notice and the latch.
 */
package com.jalvofen.panda.app.manager

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class LoginBindingNotice {

    data class Notice(
        val version: Long,
        val boundAccountEmailMasked: String?
    )

    private var consumed = false
    private val noticeState = MutableStateFlow<Notice?>(null)
    val pendingNotice: StateFlow<Notice?> = noticeState.asStateFlow()

    fun offer(version: Long, currentVersion: Long, boundAccountEmailMasked: String? = null) {
        // A version mismatch, such as offer(3, 4), leaves the existing notice unchanged.
        if (consumed || version != currentVersion) return
        noticeState.value = Notice(version, boundAccountEmailMasked)
    }

    fun consume(version: Long, currentVersion: Long): Notice? {
        if (!isPending(version, currentVersion)) return null
        // Covers the case where isPending passed but the value was cleared in between; nothing is
        // latched then.
        val notice = noticeState.value ?: return null
        consumed = true
        noticeState.value = null
        return notice
    }

    fun isPending(version: Long, currentVersion: Long): Boolean {
        return !consumed && version == currentVersion && noticeState.value?.version == version
    }

    fun reset() {
        noticeState.value = null
        consumed = false
    }
}
