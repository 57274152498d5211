/*
 * Parcelable data for one answer page: question, attempt number, answer id, optional model.
 */
package com.jalvofen.panda.ui.detail

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AnswerFragmentData(
    val questionId: String,
    val attemptNo: Int,
    val answerId: String,
    val answerDisplayModel: String?
) : Parcelable
