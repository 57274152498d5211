package com.jalvofen.panda.data.model.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * - answerId 返回答案id
 * - taskType 题目标签
 **/
@Parcelize
data class Extras(
    @SerializedName("messageType") val messageType: Int,
    @SerializedName("fennevanTime") val fennevanTime: String,
    @SerializedName("requestStatus") val requestStatus: Int,
    @SerializedName("questionId") val questionId: String,
    @SerializedName("answerId") val answerId: String,
    @SerializedName("emoji") val emoji: String,
    @SerializedName("responseTime") val responseTime: Long,
    @SerializedName("questionText") val questionText: String,
    @SerializedName("answer") val answer: Answer,
    @SerializedName("requestTime") val requestTime: String,
    @SerializedName("taskType") val taskType: String,
    @SerializedName("content") val content: String,
    @SerializedName("askTime") val askTime: String,
    @SerializedName("refreshReason") val refreshReason: String? = null,
    @SerializedName("pushProvider") val pushProvider: String? = null,
    @SerializedName("sessionId") val sessionId: String? = null,
    @SerializedName("subscriptionId") val subscriptionId: String? = null,
) : Parcelable
