/*
 * Parcelable bundle of one answer attempt's ids, with defaults for display model, status, render
 * protocol and source answer.
 */
package com.jalvofen.panda.ui.detail.v9

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AnswerFragmentDataV9(
    val questionId: String,
    val answerId: String,
    val attemptNo: Int,
    val answerDisplayModel: String = "",
    val status: Int = 1,
    val renderProtocol: String = "legacy_v4",
    val fromAnswerId: String? = null
) : Parcelable
