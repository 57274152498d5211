/*
 * Runs single-question crop detection on an oriented image, turning any thrown Exception into null
 * after logging it.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils

internal suspend fun startSingleCropRect(orientedImagePath: String): RectF? {
    return try {
        ScanAIUtil.startAICrop(appContext, orientedImagePath)
    } catch (e: Exception) {
        LogUtils.debugInfo("OCR识别", "单题算法检测异常: ${e.message}")
        // Null fits the nullable cropRectF parameter of reportSingleCropSubmit.
        null
    }
}
