/*
 * Holds one message record, with its request, answer and optional media fields, as an immutable
 * value that can travel through an Android Parcel, for example inside an Intent or Bundle.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionBeanV2(
    val messageType: Int,

    val fennevanTime: String,

    val requestStatus: Int,

    val questionId: String,

    val emoji: String,

    val responseTime: Long,

    val questionText: String,

    val answer: Answer?,

    val answerStatus: Int?,

    val requestTime: String,

    val taskType: String,

    val content: String,

    val renderStyle: String?,

    val answerJsonObject: Map<String, @RawValue Any>?,

    val answerType: String?,

    val answerId: String?,

    val thinking: String? = null,

    val htmlVideoStatus: String? = null,

    val htmlVideoUrl: String? = null,

    val htmlVideoCoverUrl: String? = null,

    val htmlImageStatus: String? = null,

    val htmlImages: List<Map<String, @RawValue Any>>? = null,

    val visualsStatus: String? = null,

    val visualsImages: List<Map<String, @RawValue Any>>? = null,

    val displayModules: List<String>? = null,

    val hasHighlightAnnotation: Boolean? = null,

    val visualAnnotationsStatus: String? = null,

    val visualAnnotations: List<Map<String, @RawValue Any>>? = null,

    val answerJsonWithReferences: @RawValue Any? = null
) : Parcelable
