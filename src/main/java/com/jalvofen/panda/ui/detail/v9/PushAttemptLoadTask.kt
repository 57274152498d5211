/*
 * After a push, rereads the attempt for the fragment's answerId from the database. Only a SUCCESS
 * status reaches PushAttemptApplyTask on Main; other statuses or a missing row are just logged.
 * Exceptions from the lookup or the render are caught and logged.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PushAttemptLoadTask(private val fragment: AnswerAttemptFragmentV9) {
    suspend fun run() {
        if (!fragment.isActive()) return
        try {
            // The database read stays on the calling context, and only the rendering switches to
            // Main.
            val answerDao = AppDatabase.getDatabase().answerAttemptDao()
            val updatedAttempt = answerDao.getByAnswerId(fragment.answerId)
            if (updatedAttempt != null && updatedAttempt.status == SolvedProblemStatus.SUCCESS.value) {
                val activity = fragment.activity
                // Only a SolveyStreamDetailActivityV9 host syncs the quota lock, and it does so
                // before the render. Other hosts go straight to rendering.
                if (activity is SolveyStreamDetailActivityV9) {
                    activity.syncQuotaLockBeforeSuccessRender()
                }
                withContext(Dispatchers.Main) {
                    PushAttemptApplyTask(fragment, updatedAttempt).run()
                }
            } else {
                // A missing attempt is logged with status=null.
                LogUtils.debugInfo(
                    fragment.logTag,
                    "推送后答案状态仍不是成功: answerId=${fragment.answerId}, status=${updatedAttempt?.status}"
                )
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(fragment.logTag, "推送后读取历史记录失败: ${e.message}")
        }
    }
}
