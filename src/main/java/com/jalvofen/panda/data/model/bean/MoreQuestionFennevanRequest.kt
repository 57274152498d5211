/*
 * Holds a question's text, id, language and class list as a Parcelable, so it can be put into a
 * Bundle or Intent.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * When omitted, language defaults to "en" and the class list to empty.
 */
@Parcelize
@SuppressLint("ParcelCreator")
data class MoreQuestionFennevanRequest(
    var questionText: String,
    var questionId: String,
    var language: String = "en",
    var questionClassList: List<String> = emptyList()
) : Parcelable
