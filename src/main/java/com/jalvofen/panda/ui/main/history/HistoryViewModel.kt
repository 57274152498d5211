package com.jalvofen.panda.ui.main.history

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.data.repository.request.QuestionStatusRepository
import com.jalvofen.panda.ui.ask.AskIntentData
import com.jalvofen.panda.ui.ask.SolveAskActivity
import kotlinx.coroutines.launch

/**
 * 解题历史列表：观察本地已解题目（附最新一条追问），刷新仍在解析中的题目，打开追问页。
 */
class HistoryViewModel : BaseViewModel() {

    val repository = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())

    private val attemptRepository = AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())

    /** The rows shown, newest first as the DAO orders them. */
    val solvedProblems = MutableLiveData<List<SolvedProblemWithMessageSummary>>()

    /**
     * Asks the server for the answers still running (or with media still generating) and writes
     * what it reports into the stored problems and attempts.
     */
    fun updateAnalyzingProblems() {
        viewModelScope.launch {
            runCatching {
                val keys = attemptRepository.getAttemptKeysNeedingUpdate()
                if (keys.isEmpty()) return@launch
                val response = QuestionStatusRepository.fetchQuestionStatus(keys)
                for (bean in response.data.orEmpty()) {
                    val problem = repository.getByQuestionId(bean.questionId) ?: continue
                    QuestionStatusRepository.applyStatusResult(problem, bean, initialQuestionType = problem.questionType ?: 0)
                }
            }.onFailure { LogUtils.debugInfo("历史记录", "刷新解析中题目失败: ${it.message}") }
        }
    }

    /** Opens the follow-up chat of a row from its latest message. */
    fun handleAskClick(item: SolvedProblemWithMessageSummary, onNavigate: (AskIntentData) -> Unit) {
        val problem = item.problem
        val message = item.latestMessage
        onNavigate(
            AskIntentData(
                fromType = SolveAskActivity.FROM_HISTORY,
                questionId = problem.questionId,
                questionText = problem.questionText.orEmpty(),
                solveTime = problem.fennevanTime.orEmpty(),
                answerId = message?.answerId.orEmpty(),
                askMsg = message?.content,
                command = message?.command,
                language = problem.language
            )
        )
    }
}
