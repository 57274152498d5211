/*
 * Holds the fields of a solve request in a mutable, parcelable data class that can be passed
 * between Android components, with defaults for every field.
 */
package com.jalvofen.panda.ui.detail.v9

import android.os.Parcelable
import androidx.annotation.Keep
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.util.LanguageUtil
import kotlinx.parcelize.Parcelize

/**
 * Keep stops code shrinking from removing or renaming the class, and Parcelize writes the
 * Parcelable code from the constructor properties. The language defaults are read once per new
 * instance, so later language changes leave existing beans unchanged.
 */
@Keep
@Parcelize
data class SolveV9RequestBean(
    var questionId: String = "",
    var answerId: String = "",
    var answerLanguage: String = LanguageUtil.getLanguage(),
    var answerStyle: String = "standard",
    var solveModel: String = "ad",
    var questionText: String? = null,
    var instructions: String? = null,
    var pictureKey: String? = null,
    var experimental: String? = "",
    var isResumingQuestion: String? = "false",
    var displayModelId: String? = null,
    var pushToken: String? = null,
    var adid: String? = "",
    var deviceId: String? = "",
    var curLanguage: String = LanguageUtils.getSystemLanguage().language,
    var language: String = LanguageUtil.getLanguage(),
    var system: String = "Android",
    var appVersion: String = "3.0.4",
    var systemLanguage: String? = LanguageUtils.getSystemLanguage().language,
    var multiPictureKey: List<String>? = null,
    var renderProtocol: String = "legacy_v4"
) : Parcelable
