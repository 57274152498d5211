/*
 * Finds the solve language for this answer and opens the follow-up ask screen with it, logging an
 * analytics event first. The language comes from the stored attempt record for the fragment's
 * answer id, or from the shared detail view model when that record has none. Any exception along
 * the way is only logged.
 */
package com.jalvofen.panda.ui.detail

import androidx.fragment.app.FragmentActivity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class AnswerLanguageLoader(
    private val fragment: AnswerAttemptFragment,
    private val activity: FragmentActivity
) {
    /**
     * The database read runs on the caller's dispatcher. Only the logging and navigation switch to
     * Main.
     */
    suspend fun load() {
        try {
            val entity = AppDatabase.getDatabase().answerAttemptDao().getByAnswerId(fragment.getAnswerIdOrDefault())
            // An empty stored language counts as missing. For example, solveLanguage "" falls back
            // to the view model's getSolveLanguage().
            val solveLanguage = entity?.solveLanguage?.takeIf { it.isNotEmpty() }
                ?: App.appResolveDetailViewModelV2.getSolveLanguage()
            withContext(Dispatchers.Main) {
                // The fragment may have gone inactive during the database read. In that case
                // neither the event is logged nor the screen started.
                if (!fragment.isActive) return@withContext
                FirebaseLogger.logEvent(
                    "Followup_page_Bottom_send",
                    fragment.getAnalyticsParams()
                )
                // Uses mode value 1 with no ask message, unlike MsgAskLauncher, which passes 0 and
                // the typed message.
                val data = AskIntentData(
                    1,
                    questionId = fragment.questionId,
                    questionText = App.appResolveDetailViewModelV2.solvedProblem.value?.questionText ?: "",
                    solveTime = App.appResolveDetailViewModelV2.solvedProblem.value?.fennevanTime ?: "",
                    answerPosition = fragment.attemptNo,
                    answerId = fragment.getAnswerIdOrDefault(),
                    null,
                    false,
                    language = solveLanguage
                )
                SolveAskActivity.start(activity, data)
            }
        } catch (e: Exception) {
            // Failures end here silently for the caller, so a failed lookup just means no screen
            // opens.
            LogUtils.debugInfo("流式", "获取答案语言失败: ${e.message}")
        }
    }
}
