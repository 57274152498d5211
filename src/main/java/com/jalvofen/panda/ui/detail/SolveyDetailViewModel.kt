/*
 * Backs a solved-problem detail screen: it loads the stored SolvedProblem for questionId into
 * LiveData, records reads, feedback and success status through the local repository, and posts
 * feedback to the server through request. It also publishes a StateFlow for a language button,
 * which is visible only when the "localizationSolveTransTest" preference equals 3 and the answer
 * attempt has a non-empty solveLanguage. Set questionId before calling getSolveProblemByQuestionId
 * or synchronizeQuestionStatus, because both read the field.
 */
package com.jalvofen.panda.ui.detail

import android.text.TextUtils
import android.util.Log
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.app.util.SolveLanguageConfig
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import com.jalvofen.panda.preference.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class SolveyDetailViewModel : BaseViewModel() {

    val repository: SolveyRepository =
        SolveyRepository(AppDatabase.database.solvedProblemDao())

    @Keep
    data class LanguageButtonState(
        val isVisible: Boolean = false,
        val displayText: String? = null,
        val isEnabled: Boolean = true,
        val currentSolveLanguage: String? = null,
    )

    /**
     * Every hidden state is a fresh LanguageButtonState, so it also resets isEnabled to true; only
     * the visible branch of updateLanguageButtonStateWithLanguage carries the current isEnabled
     * forward.
     */
    private val _languageButtonState = MutableStateFlow(LanguageButtonState())
    val languageButtonState: StateFlow<LanguageButtonState> = _languageButtonState.asStateFlow()

    /**
     * Runs on the IO dispatcher because it may query the answer attempt table; a missing
     * preference reads as -2, which hides the button.
     */
    fun initLanguageButtonState(answerId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            // The language button is only offered in test group 3
            if (Preferences.global.getInt("localizationSolveTransTest", -2) != 3) {
                _languageButtonState.value = LanguageButtonState(isVisible = false)
                return@launch
            }
            val currentLanguage =
                if (answerId.isNullOrEmpty()) null else getSolveLanguageFromAnswer(answerId)
            updateLanguageButtonStateWithLanguage(currentLanguage)
        }
    }

    /**
     * Same body as initLanguageButtonState; both end in updateLanguageButtonStateWithLanguage,
     * which checks the preference again.
     */
    fun updateLanguageButtonState(answerId: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            if (Preferences.global.getInt("localizationSolveTransTest", -2) != 3) {
                _languageButtonState.value = LanguageButtonState(isVisible = false)
                return@launch
            }
            val currentLanguage =
                if (answerId.isNullOrEmpty()) null else getSolveLanguageFromAnswer(answerId)
            updateLanguageButtonStateWithLanguage(currentLanguage)
        }
    }

    /**
     * Unlike getSolveLanguageFromAnswer, an empty solveLanguage is returned as is rather than
     * turned into null.
     */
    suspend fun getCurrentSolveLanguage(answerId: String): String? = withContext(Dispatchers.IO) {
        val answerAttemptDao = AppDatabase.database.answerAttemptDao()
        answerAttemptDao.getByAnswerId(answerId)?.solveLanguage
    }

    private suspend fun getSolveLanguageFromAnswer(answerId: String): String? {
        val answerAttemptDao = AppDatabase.database.answerAttemptDao()
        // Maps an empty language to null, so the button is hidden both when there is no attempt
        // and when the stored language is blank.
        return answerAttemptDao.getByAnswerId(answerId)?.solveLanguage?.takeIf { it.isNotEmpty() }
    }

    /**
     * Created on first access through the companion builder.
     */
    val answerAttemptRepo: AnswerAttemptRepository by lazy {
        buildAnswerAttemptRepo()
    }

    var solvedProblem = MutableLiveData<SolvedProblem>()

    var questionId: String = ""

    var from: String = ""

    fun getSolveProblemByQuestionId() {
        // The id is copied before launching, so a later change to questionId does not change which
        // row is loaded.
        val id = questionId
        viewModelScope.launch {
            solvedProblem.value = repository.getByQuestionId(id)
        }
    }

    fun readProblem(questionId: String) {
        viewModelScope.launch {
            repository.readProblem(questionId)
        }
    }

    fun setFeedback(feedback: String, questionId: String) {
        viewModelScope.launch {
            repository.setFeedback(feedback, questionId)
        }
    }

    /**
     * The callback gets true on success and false on failure; failures are also logged.
     */
    fun questionFeedback(questionId: String, feedBack: String, callback: (Boolean) -> Unit) {
        request({
            apiService.questionFeedback(
                addCommonParts(
                    mapOf(
                        "questionId" to questionId,
                        "feedBack" to feedBack
                    )
                )
            )
        }, {
            callback(true)
        }, {
            callback(false)
            Log.d("JetpackMvvm", "questionFeedback: $it")
        })
    }

    fun feedback(
        problem: SolvedProblem?,
        title: List<String>,
        description: String,
        starNumber: Int?,
        success: () -> Unit = {}
    ) {
        val params: MutableMap<String, Any> = mutableMapOf()
        // A feedback is sent only when a title or a description is present; a star rating alone
        // returns early at the isEmpty check. For example, title ["a", "b"] becomes "a, b".
        if (title.isNotEmpty()) {
            params["title"] = title.joinToString(", ")
        }
        if (description.isNotEmpty()) {
            params["description"] = description
        }
        if (params.isEmpty()) {
            return
        }
        starNumber?.let { params["star"] = it }
        params["scene"] = "solve"
        val questionId = problem?.questionId
        // Uses the problem's questionId when it is non-empty; with a null problem or an empty id,
        // it falls back to this view model's questionId.
        params["questionId"] = if (!TextUtils.isEmpty(questionId)) questionId
            ?: "" else this@SolveyDetailViewModel.questionId
        problem?.fennevanTime?.let { params["fennevanTime"] = it }

        request({ apiService.feedback(addCommonParts(params)) }, {
            success()
        }, {
            // On failure the user sees the exception message, and success is not called.
            showErrorToast(it)
        })
    }

    fun synchronizeQuestionStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on IO and writes only when the status is not already SUCCESS, so a repeated
            // call causes no database update.
            val repo = repository.getByQuestionId(questionId)
            repo?.let {
                if (it.status != SolvedProblemStatus.SUCCESS.value) {
                    it.status = SolvedProblemStatus.SUCCESS.value
                    repository.update(it)
                }
            }
        }
    }

    fun updateLanguageButtonEnabled(isSolving: Boolean) {
        // Changes only isEnabled, so visibility, text and language stay as they were; solving
        // disables the button.
        _languageButtonState.update { it.copy(isEnabled = !isSolving) }
    }

    fun updateLanguageButtonStateWithLanguage(solveLanguage: String?) {
        // Repeated here because this method is public and can be called without the launching
        // wrappers.
        if (Preferences.global.getInt("localizationSolveTransTest", -2) != 3) {
            _languageButtonState.value = LanguageButtonState(isVisible = false)
            return
        }
        if (solveLanguage.isNullOrEmpty()) {
            _languageButtonState.value = LanguageButtonState(isVisible = false)
        } else {
            val displayText = SolveLanguageConfig.getDisplayTextForLanguage(solveLanguage)
            // update reads the current state so that an isEnabled set by
            // updateLanguageButtonEnabled survives a language change.
            _languageButtonState.update { current ->
                LanguageButtonState(
                    isVisible = true,
                    displayText = displayText,
                    isEnabled = current.isEnabled,
                    currentSolveLanguage = solveLanguage
                )
            }
        }
    }

    private companion object {
        fun buildAnswerAttemptRepo() = AnswerAttemptRepository(AppDatabase.database.answerAttemptDao())

        /**
         * Shows the exception message as a short toast.
         */
        fun showErrorToast(e: AppException) {
            ToastUtils.showShort(e.message)
        }
    }
}
