package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.util.LanguageUtil
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the CREATOR, so the lint warning is suppressed. Defaults are evaluated once
 * per construction, not when the request is sent: fennevanTime holds epoch seconds and requestTime
 * epoch milliseconds. Each comes from its own clock read, so the two may differ slightly.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionAnwserRequest(
    var fennevanTime: String = (System.currentTimeMillis() / 1000).toString(),
    var pushToken: String,
    var abTest: String = "tuling",
    var requestTime: String = System.currentTimeMillis().toString(),
    var questionId: String,
    var questionText: String,
    var subject: String = "math",
    var language: String = LanguageUtil.language,
    var curLanguage: String = LanguageUtils.getSystemLanguage().language,
    var system: String = "Android",
    var deviceId: String = "",
    var solveModel: String = "ad",
    var appVersion: String = "3.0.4",
    var pictureKey: String = "",
    var experimental: String? = "",
    var realSubject: String? = "",
    var questionCategory: String? = "",
    val platform: String = "android",
    val fromAnswerId: String = "",
    val answerId: String = "",
    val answerStyle: String = "standard",
    val answerLanguage: String = LanguageUtil.language,
    val answerType: String = AnswerType.GENERATION.typeName,
    val regenerateReason: String? = "",
    val regenerateTag: String? = "",
    val regeneratePictureKeys: List<String>? = null,
    val displayModelId: String = MoreAIType.Fennevan.realValue,
) : Parcelable
