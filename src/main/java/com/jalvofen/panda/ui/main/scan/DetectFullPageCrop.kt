/*
 * Runs full-page detection on the oriented image and returns its crop rectangle, or null when
 * detection throws.
 */
package com.jalvofen.panda.ui.main.scan

import android.content.Context
import android.graphics.RectF

import com.jalvofen.libbase.util.LogUtils

internal fun detectFullPageCrop(context: Context, orientedImagePath: String): RectF? =
    try {
        ScanAIUtil.detectFullPageFloat16(context, orientedImagePath)
    } catch (e: Exception) {
        // Only the exception message is logged.
        LogUtils.debugInfo("OCR识别", "整页拍检测异常: ${e.message}")
        null
    }
