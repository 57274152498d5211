/*
 * Bundles the arguments for an ask screen into one Parcelable value, so they can pass through an
 * Intent or Bundle; only questionId must be given.
 */
package com.jalvofen.panda.ui.ask

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AskIntentData(
    val fromType: Int = 0,
    val questionId: String,
    val questionText: String = "",
    val solveTime: String = "",
    val answerPosition: Int = -1,
    val answerId: String = "",
    val askMsg: String? = "",
    val isStep: Boolean = false,
    val stepTitle: String? = "",
    val stepContent: String? = "",
    val stepLength: Int? = -1,
    val language: String? = "",
    val command: Int? = null,
    var isFollowupLocked: Boolean = false
) : Parcelable
