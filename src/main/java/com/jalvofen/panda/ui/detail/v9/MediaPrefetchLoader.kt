/*
 * Loads the problem and the stored attempt's display modules in the caller's context, then runs
 * MediaPrefetchCheck on the main dispatcher. It returns early for a missing or legacy problem, so
 * those never request media generation.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.QuestionStatusFieldMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MediaPrefetchLoader(private val fragment: AnswerAttemptFragmentV9) {
    suspend fun run() {
        val problem = fragment.mViewModel.getProblem(fragment.questionId) ?: return
        if (fragment.isLegacyProblem(problem)) {
            LogUtils.debugInfo(fragment.logTag, "legacy_v4 compat 历史题跳过二期媒体预热: questionId=${fragment.questionId}")
            return
        }

        val dao = AppDatabase.getDatabase().answerAttemptDao()
        // The attempt may be null, and its displayModules are then passed to the parser as null.
        val attempt = dao.getByAnswerId(fragment.answerId)
        val displayModules = QuestionStatusFieldMapper.parseDisplayModules(attempt?.displayModules)

        // MediaPrefetchCheck mutates fragment state and may refresh views, so it runs on Main.
        withContext(Dispatchers.Main) {
            MediaPrefetchCheck(fragment, problem, displayModules).run()
        }
    }
}
