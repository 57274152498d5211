/*
 * Sends a user's feedback on one answer of a question to the server and stores ratings locally.
 * feedback and questionFeedback build parameter maps, pass them through addCommonParts to
 * apiService inside request, and report the result through callbacks, a toast or a log line.
 * setFeedback runs in viewModelScope and always writes to the solved-problem table; it writes to
 * the attempt table only when the feedback text parses as an integer. Both repositories are built
 * on AppDatabase, and the attempt repository is created lazily on first access.
 */
package com.jalvofen.panda.ui.detail

import android.util.Log
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.AnswerAttemptRepository
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.launch

class AnswerAttemptViewModel : BaseViewModel() {

    /**
     * Renames the getter of this private lazy property so its JVM signature does not clash with
     * the public getAttemptRepository function below.
     */
    @get:JvmName("attemptRepositoryValue")
    private val attemptRepository by lazy {
        AnswerAttemptRepository(AppDatabase.getDatabase().answerAttemptDao())
    }

    val repository: SolveyRepository = SolveyRepository(
        AppDatabase.getDatabase().solvedProblemDao(),
    )

    /**
     * 反馈题目
     *
     * @param questionId    题目ID
     * @param solveTime   耗时
     * @param title       反馈标题
     * @param description 反馈描述
     * @param starNumber  题目点赞星星个数
     * @param attemptNo 答案序号
     * @param success     成功回调
     */
    fun feedback(
        questionId: String,
        solveTime: String,
        title: List<String>,
        description: String,
        starNumber: Int?,
        attemptNo: Int,
        answerId: String,
        success: () -> Unit = {}
    ) {
        val params = mutableMapOf<String, Any>()
        if (title.isNotEmpty()) {
            // Tags are joined into one string, e.g. ["Slow", "Wrong"] becomes "Slow, Wrong".
            params["title"] = title.joinToString(", ")
        }

        if (description.isNotEmpty()) {
            params["description"] = description
        }

        // With both title and description empty, no request is made. The star count and ids are
        // added only after this check, so a rating alone is never sent.
        if (params.isEmpty()) {
            return
        }

        if (starNumber != null) {
            params["star"] = starNumber
        }

        params["scene"] = "solve"
        params["questionId"] = questionId
        params["fennevanTime"] = solveTime
        params["answerPosition"] = attemptNo // 答案位置
        params["answerId"] = answerId

        request({
            apiService.feedback(addCommonParts(params))
        },
            {
                success()
            },
            { error: AppException ->
                ToastUtils.showShort(error.message)
            }
        )
    }

    /**
     * Exposes the lazy repository; the first call creates it from the database's attempt DAO.
     */
    fun getAttemptRepository(): AnswerAttemptRepository {
        return attemptRepository
    }

    fun questionFeedback(
        questionId: String,
        feedBack: String,
        attemptNo: Int,
        answerId: String,
        callback: (Boolean) -> Unit
    ) {
        request({
            apiService.questionFeedback(
                addCommonParts(
                    mapOf(
                        "questionId" to questionId,
                        "feedBack" to feedBack,
                        "answerPosition" to attemptNo,
                        "answerId" to answerId
                    )
                )
            )
        },
            {
                // Success and failure both reach the caller through the Boolean; the error itself
                // is only logged.
                callback(true)
            },
            { error: AppException ->
                callback(false)
                Log.d("JetpackMvvm", "questionFeedback: $error")
            }
        )
    }

    fun setFeedback(feedback: String, questionId: String, attemptNo: Int? = null) {
        viewModelScope.launch {
            repository.setFeedback(feedback, questionId) // 存储到解题题目表的
            // Text such as "4" becomes 4 and is also saved for the attempt, with attemptNo
            // possibly null. Non-numeric text such as "good" is stored only in the solved-problem
            // table.
            val stars = feedback.toIntOrNull()
            if (stars != null) {
                getAttemptRepository().setFeedback(// 存储到attempt表中
                    questionId,
                    attemptNo,
                    stars
                )
            }
        }
    }
}
