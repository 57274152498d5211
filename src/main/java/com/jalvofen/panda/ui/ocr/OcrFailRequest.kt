package com.jalvofen.panda.ui.ocr

import android.os.Parcelable
import androidx.annotation.Keep
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.parcelize.Parcelize

/**
 * OCR 提问失败记录请求类
 *
 * @property adid String? 广告ID
 * @property questionId String? 问题ID
 * @property deviceId String? 设备ID，默认为用户ID或空字符串
 * @property language String 语言，默认取自 LanguageUtil
 * @property system String 系统类型，默认为“Android”
 * @property appVersion String 应用版本，默认为“2.9.3”
 */
@Keep
@Parcelize
data class OcrFailRequest(
    // 广告ID
    var adid: String? = "",
    // 问题ID
    var questionId: String? = "",
    // 设备ID，默认为用户ID或空字符串
    var deviceId: String? = UserManager.getUserInfo()?.userId ?: "",
    // 语言，默认取自 LanguageUtil
    var language: String = LanguageUtil.getLanguage(),
    // 系统类型，默认为“Android”
    var system: String = "Android",
    // 应用版本，默认为“2.9.3”
    var appVersion: String = "2.9.3"
) : Parcelable
