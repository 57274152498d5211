/*
 * Holds one question record, with its text, timing, status and answer fields, as an immutable
 * value; @Parcelize generates the Parcelable code so instances can travel in Bundles and Intents.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBean(
    val messageType: Int,
    val fennevanTime: String,
    val requestStatus: Int,
    val questionId: String,
    val emoji: String,
    val responseTime: Long,
    val questionText: String,
    val answer: Answer,
    val requestTime: String,
    val taskType: String,
    val content: String,
) : Parcelable
