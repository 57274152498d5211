package com.jalvofen.panda.viewmodel

import com.jalvofen.panda.app.manager.QonversionSyncManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 登录后发现订阅已绑定其他账号时的提示。
 *
 * A notice is kept only for the login session that produced it, and is handed out once: the first
 * consume for its version takes it, later ones get null.
 */
class QSViewModelLoginBindingNotice {

    data class Notice(
        val version: Long,
        val boundAccountEmailMasked: String?,
    )

    private val mutablePendingNotice = MutableStateFlow<Notice?>(null)
    val pendingNotice: StateFlow<Notice?> = mutablePendingNotice

    fun reset() {
        mutablePendingNotice.value = null
    }

    fun offer(sessionVersion: Long, currentSessionVersion: Long, boundAccountEmailMasked: String?) {
        // A result that arrives after the user logged in or out again belongs to an old session.
        if (sessionVersion != currentSessionVersion) return
        mutablePendingNotice.value = Notice(sessionVersion, boundAccountEmailMasked)
    }

    fun consume(version: Long): Notice? {
        val notice = mutablePendingNotice.value ?: return null
        if (notice.version != version || QonversionSyncManager.currentSessionVersion() != version) return null
        mutablePendingNotice.value = null
        return notice
    }
}
