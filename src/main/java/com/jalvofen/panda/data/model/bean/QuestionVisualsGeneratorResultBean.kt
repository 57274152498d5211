/*
 * Carries one optional image status for generated visuals, and can be put in an Android Bundle or
 * Intent as a Parcelable.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionVisualsGeneratorResultBean(
    val htmlImageStatus: String? = null
) : Parcelable
