package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * 题型，按数值存入 SolvedProblem / AnswerAttempt 的 questionType。
 */
@Keep
enum class SolveQuestionType(val value: Int) {
    NORMAL(0),
    ART_SINGLE(1),
    ART_MORE(2),
    ART_TRUE_FALSE(3);

    companion object {
        fun fromValue(value: Int?): SolveQuestionType = entries.find { it.value == value } ?: NORMAL
    }
}
