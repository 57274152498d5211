/*
 * Reports a compression failure three ways: a debug log, a try-again toast, and an analytics event
 * whose error is the message text, or "null" if there is none.
 */
package com.jalvofen.panda.ui.main.scan

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun showPhotoCompressFailure(e: Exception) {
    LogUtils.debugInfo("OCR识别", "图片压缩异常: ${e.message}")
    ToastUtils.showShort(R.string.try_again)
    FirebaseLogger.logEvent(
        "Question_PhotoSubmit_Fail",
        mapOf("error" to e.message.toString())
    )
}
