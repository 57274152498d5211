/*
 * Runs full-page detection on an oriented image and returns the detected RectF, or null when
 * detection throws.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils

internal suspend fun detectFullPageRect(orientedImagePath: String): RectF? {
    return try {
        ScanAIUtil.detectFullPageFloat16(appContext, orientedImagePath)
    } catch (e: Exception) {
        LogUtils.debugInfo("OCR识别", "整页拍检测异常: ${e.message}")
        // A null here fits reportFullPageSubmit, which then reports box_count as 0.
        null
    }
}
