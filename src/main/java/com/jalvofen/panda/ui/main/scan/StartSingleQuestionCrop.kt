/*
 * Runs single-question crop detection on the oriented image and returns its rectangle, or null
 * when detection throws.
 */
package com.jalvofen.panda.ui.main.scan

import android.content.Context
import android.graphics.RectF

import com.jalvofen.libbase.util.LogUtils

internal fun startSingleQuestionCrop(context: Context, orientedImagePath: String): RectF? =
    try {
        ScanAIUtil.startAICrop(context, orientedImagePath)
    } catch (e: Exception) {
        // Only the exception message is logged.
        LogUtils.debugInfo("OCR识别", "单题算法检测异常: ${e.message}")
        null
    }
