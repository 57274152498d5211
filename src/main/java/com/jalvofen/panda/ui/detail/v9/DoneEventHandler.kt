/*
 * Handles the done event by syncing the quota lock first and then, if the fragment is still
 * active, redrawing the answer.
 */
package com.jalvofen.panda.ui.detail.v9

/** 解题完成事件处理（done 事件） */
internal class DoneEventHandler(
    private val host: SolveyStreamDetailActivityV9,
    private val fragment: AnswerAttemptFragmentV9
) {
    suspend fun run() {
        host.syncQuotaLockBeforeSuccessRender()

        if (!fragment.isActive()) return

        fragment.refreshAnswerView()
    }
}
