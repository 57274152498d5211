/*
 * Acts as the view model behind an answer-attempt detail screen. It connects UI calls to three
 * local repositories over the app database and to remote feedback and generation requests. Reads
 * and writes of solved problems, answer attempts and ask conversations run on the IO dispatcher
 * inside suspend functions. The request methods launch in viewModelScope and report their outcome
 * through Boolean callbacks. The stored problem's image and video fields are changed in place on
 * the loaded row and then written back through the repository.
 */
package com.jalvofen.panda.ui.detail.v9

import android.os.Parcelable
import android.util.Log
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.service.VisualAnnotationAutoTriggerTracker
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.bean.AnswerHighlightAnnotationFields
import com.jalvofen.panda.data.model.bean.CommonGenerationState
import com.jalvofen.panda.data.model.bean.QuestionVideoGeneratorResultBean
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.ConversationWithMessages
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveAskRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.parcelize.Parcelize

class AnswerAttemptV9ViewModel : BaseViewModel() {

    private fun createSolveAskRepository(): SolveAskRepository {
        return SolveAskRepository(AppDatabase.getDatabase().problemMessageDao())
    }

    private fun createAnswerAttemptRepository(): AnswerAttemptRepository {
        return AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
    }

    /**
     * Built eagerly when the view model is constructed; the attempt and ask repositories below are
     * built only on first access through their lazy delegates.
     */
    private val repository = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
    val attemptRepository by lazy { createAnswerAttemptRepository()}
    val askRepository by lazy { createSolveAskRepository() }



    /**
     * Parcelable so it can be placed in a Bundle or Intent. prepareAskMessageData fills
     * answerPosition with the attempt number and language with the resolved solve language.
     */
    @Parcelize
    data class AskMessageData(
        val questionId: String,
        val questionText: String,
        val solveTime: String,
        val answerId: String,
        val answerPosition: Int,
        val askMsg: String,
        val language: String
    ) : Parcelable

    /**
     * The raw feedback string is always written to the problem row, but the attempt only gets a
     * rating when the string parses as an Int. For example, "4" stores rating 4 on the attempt,
     * while "good" touches only the problem row. A null attemptNo is passed to the repository
     * unchanged.
     */
    fun setFeedback(feedback: String, questionId: String, attemptNo: Int? = null) {
        viewModelScope.launch {
            repository.setFeedback(feedback, questionId)
            feedback.toIntOrNull()?.let { rating ->
                attemptRepository.setFeedback(questionId, attemptNo, rating)
            }
        }
    }

    fun feedback(
        questionId: String,
        solveTime: String,
        title: List<String>,
        description: String,
        starNumber: Int?,
        attemptNo: Int,
        answerId: String,
        success: () -> Unit = {},
    ) {
        // Title entries are joined with ", ", so ["Wrong", "Unclear"] becomes "Wrong, Unclear".
        val feedbackMap = mutableMapOf<String, Any>()

        if (title.isNotEmpty()) {
            feedbackMap["title"] = title.joinToString(separator = ", ")
        }

        if (description.isNotEmpty()) {
            feedbackMap["description"] = description
        }

        // Returns before any request when both title and description are empty, so a star rating
        // on its own is never sent.
        if(feedbackMap.isEmpty()){
            return
        }


        if (starNumber != null) {
            feedbackMap["star"] = starNumber
        }
        // These fixed context keys are added after the emptiness check, so they never make an
        // otherwise empty map count as feedback.
        feedbackMap["scene"] = "solve"
        feedbackMap["questionId"] = questionId
        feedbackMap["fennevanTime"] = solveTime
        feedbackMap["answerPosition"] = attemptNo
        feedbackMap["answerId"] = answerId


        // On failure the user sees a short toast with the error message, and success is never
        // called.
        request(
            { sendFeedback(feedbackMap) },
            { success() },
            error = { ToastUtils.showShort(it.message) }
        )
    }

    fun questionFeedback(
        questionId: String,
        feedBack: String,
        attemptNo: Int,
        answerId: String,
        callback: (Boolean) -> Unit
    ) {
        // Both outcomes reach the caller as a Boolean, and failures are also logged.
        request(
            {
                submitQuestionFeedback(
                    questionId = questionId,
                    feedBack = feedBack,
                    attemptNo = attemptNo,
                    answerId = answerId
                )
            },
            success = {
                callback(true)
            },
            error = {
                callback(false)
                Log.d("JetpackMvvm", "questionFeedback: $it")
            }
        )

    }

    suspend fun markAnnotationFailed(answerId: String) {
        // The waiting entry is cleared before the stored status changes to FAILED. Only the status
        // field is set on the fields object passed to the update.
        VisualAnnotationAutoTriggerTracker.clearWaiting(answerId)
        attemptRepository.updateHighlightAnnotationForAnswerId(
            answerId = answerId,
            fields = AnswerHighlightAnnotationFields(
                visualAnnotationsStatus = CommonGenerationState.FAILED.rawValue
            )
        )
    }

    suspend fun updateQuestionImageStatus(questionId: String, status: String) {
        withContext(Dispatchers.IO) {
            // Does nothing when no problem exists for the id; otherwise the status is written even
            // if it is unchanged.
            val problem = repository.getByQuestionId(questionId) ?: return@withContext
            problem.htmlImageStatus = status
            repository.update(problem)
        }
    }

    suspend fun updateQuestionVideoGeneratingStatus(questionId: String) {
        withContext(Dispatchers.IO) {
            val problem = repository.getByQuestionId(questionId) ?: return@withContext
            // Skips the database write when the row already reads "generating".
            if (problem.htmlVideoStatus == "generating") return@withContext
            problem.htmlVideoStatus = "generating"
            repository.update(problem)
        }
    }

    suspend fun getAttemptByAnswerId(answerId: String): AnswerAttemptEntity? {
        return withContext(Dispatchers.IO) {
            attemptRepository.getByAnswerId(answerId)
        }
    }

    suspend fun getConversationsWithMessagesByAnswerId(
        questionId: String,
        answerId: String
    ): List<ConversationWithMessages> {
        return withContext(Dispatchers.IO) {
            askRepository.getConversationsWithMessagesByAnswerId(questionId, answerId)
        }
    }

    suspend fun getProblem(questionId: String): SolvedProblem? {
        return withContext(Dispatchers.IO) {
            repository.getByQuestionId(questionId)
        }
    }

    suspend fun hasAskHistory(questionId: String, answerId: String): Boolean {
        return withContext(Dispatchers.IO) {
            askRepository.getConversationsWithMessagesByAnswerId(questionId, answerId).isNotEmpty()
        }
    }

    // An answer counts as still streaming until its attempt is stored with a success status
    suspend fun isAnswerStreaming(answerId: String): Boolean {
        return withContext(Dispatchers.IO) {
            val entity = attemptRepository.getByAnswerId(answerId)
            !(entity != null && setOf(SolvedProblemStatus.SUCCESS.value).contains(entity.status))
        }
    }

    suspend fun applyQuestionVideoGeneratorResult(
        questionId: String,
        result: QuestionVideoGeneratorResultBean,
        fallbackStatus: String?
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val problem = repository.getByQuestionId(questionId) ?: return@withContext false
            var changed = false
            val htmlVideoUrl = result.htmlVideoUrl ?: ""
            // Picks the status in this order: a non-blank result status, then "success" when a
            // non-blank URL arrived, then fallbackStatus. Result (null, "u") gives "success".
            // Result ("", "") with fallback "failed" gives "failed". With a null fallback, the
            // stored status is left alone.
            val htmlVideoStatus = result.htmlVideoStatus?.takeIf { it.isNotBlank() }
                ?: if (htmlVideoUrl.isNotBlank()) "success" else fallbackStatus
            htmlVideoStatus?.takeIf { it.isNotBlank() }?.let { status ->
                if (problem.htmlVideoStatus != status) {
                    problem.htmlVideoStatus = status
                    changed = true
                }
            }
            // A blank or missing URL never clears a stored one; only a new non-blank value
            // replaces it.
            if (htmlVideoUrl.isNotBlank() && problem.htmlVideoUrl != htmlVideoUrl) {
                problem.htmlVideoUrl = htmlVideoUrl
                changed = true
            }
            // A null or blank cover URL is ignored in the same way.
            result.htmlVideoCoverUrl?.let { coverUrl ->
                val cover = coverUrl.takeIf { it.isNotBlank() }
                if (cover != null && problem.htmlVideoCoverUrl != cover) {
                    problem.htmlVideoCoverUrl = cover
                    changed = true
                }
            }
            // Writes only when at least one field differs, and returns that flag so callers can
            // tell whether anything changed.
            if (changed) {
                repository.update(problem)
            }
            changed
        }
    }

    suspend fun prepareAskMessageData(
        questionId: String,
        answerId: String,
        attemptNo: Int,
        msg: String
    ): AskMessageData? {
        return withContext(Dispatchers.IO) {
            // Returns null when the problem row is missing, even if the attempt exists. The
            // attempt is read through the DAO directly rather than through attemptRepository.
            val problem = repository.getByQuestionId(questionId) ?: return@withContext null
            val entity = AppDatabase.getDatabase().answerAttemptDao().getByAnswerId(answerId)
            // Prefer the language stored with the attempt, else derive it from the problem
            val language = entity?.solveLanguage?.takeIf { it.isNotEmpty() }
                ?: App.solveVMV3.getSolveLanguage(problem.language)
            // A null question text or solve time becomes an empty string, so the parcel always has
            // non-null fields.
            AskMessageData(
                questionId,
                problem.questionText ?: "",
                problem.fennevanTime ?: "",
                answerId,
                attemptNo,
                msg,
                language
            )
        }
    }

    fun requestQuestionVideoCoverGeneration(questionId: String, callback: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // Passes this view model to the generation helper and calls the callback with its
            // result once the helper returns, inside viewModelScope.
            callback(generateQuestionVideoCover(questionId, this@AnswerAttemptV9ViewModel))
        }
    }

    fun requestQuestionVideoGeneration(questionId: String, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            callback(generateQuestionVideo(questionId, this@AnswerAttemptV9ViewModel))
        }
    }

    fun requestQuestionVisualsGeneration(questionId: String, callback: (Boolean) -> Unit = {}) {
        viewModelScope.launch {
            // The status lookup runs on the IO dispatcher.
            val status = withContext(Dispatchers.IO) {
                questionVisualsGenerationStatus(questionId)
            }
            // A blank but non-null status still counts as success for the callback, but it does
            // not overwrite the stored image status. For example, "" reports true and leaves
            // htmlImageStatus unchanged, while null reports false.
            if (status != null && status.isNotBlank()) {
                updateQuestionImageStatus(questionId, status)
            }
            callback(status != null)
        }
    }

    fun requestVisualAnnotationGeneration(
        questionId: String,
        answerId: String,
        callback: (Boolean) -> Unit = {}
    ) {
        viewModelScope.launch {
            // The helper takes answerId before questionId, the reverse of this method's parameter
            // order.
            callback(visualAnnotationGenerationSuccess(answerId, questionId))
        }
    }

    fun updateUnreadStatus(questionId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val problem = repository.getByQuestionId(questionId)
                // Only problems whose status equals SUCCESS are marked read. Missing or unfinished
                // problems keep their unread flag.
                if (problem != null && problem.status == SolvedProblemStatus.SUCCESS.value) {
                    repository.updateUnread(questionId, false)
                    Log.d("JetpackMvvm", "更新已读状态: questionId=$questionId, unread=false")
                }
            } catch (e: Exception) {
                // Exceptions from the lookup or update are caught and logged, so a failure here
                // ends only this coroutine and is not rethrown.
                Log.d("JetpackMvvm", "更新已读状态失败: ${e.message}")
            }
        }
    }

    companion object
}
