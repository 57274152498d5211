/*
 * Reports a failed image compression by logging it, showing a short retry toast and sending an
 * analytics failure event.
 */
package com.jalvofen.panda.ui.main.scan

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun logCompressFailure(e: Exception) {
    LogUtils.debugInfo("OCR识别", "图片压缩异常: ${e.message}")
    ToastUtils.showShort(R.string.try_again)
    // A null exception message is sent as the text "null".
    FirebaseLogger.logEvent("Question_PhotoSubmit_Fail", mapOf("error" to e.message.toString()))
}
