package com.jalvofen.panda.ui.ocr

import android.os.Parcelable
import androidx.annotation.Keep
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.util.LanguageUtil
import kotlinx.parcelize.Parcelize

/**
 * OCR 请求类，表示用于 OCR 识别操作的数据结构。
 *
 * @property experimental String? 实验性参数，可选，默认为空字符串
 * @property adid String? 广告ID，可选，默认为空字符串
 * @property deviceId String? 设备ID，可选，默认为空字符串
 * @property curLanguage String 当前语言，默认为系统语言代码
 * @property language String 语言，默认取自 LanguageUtil
 * @property system String 操作系统类型，默认为“Android”
 * @property appVersion String 应用版本，默认为“2.9.3”
 */
@Keep
@Parcelize
data class OcrRequest(
    // 实验性参数
    var experimental: String? = "",
    // 广告ID
    var adid: String? = "",
    // 设备ID
    var deviceId: String? = "",
    // 当前语言，默认为系统语言代码
    var curLanguage: String = LanguageUtils.getSystemLanguage().language,
    // 语言，默认取自 LanguageUtil
    var language: String = LanguageUtil.getLanguage(),
    // 操作系统类型，默认为“Android”
    var system: String = "Android",
    // 应用版本，默认为“2.9.3”
    var appVersion: String = "2.9.3"

) : Parcelable
