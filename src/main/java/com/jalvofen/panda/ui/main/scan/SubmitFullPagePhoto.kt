/*
 * Finishes a full-page capture: it logs and reports the time elapsed since the photo started, then
 * dispatches the oriented image with the optional crop rectangle.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun ScanFragment.submitFullPagePhoto(
    startPhotoTime: Long,
    detectionTime: Long,
    cropRect: RectF?,
    orientedImagePath: String
) {
    LogUtils.debugInfo("OCR识别", "整页拍总耗时：${System.currentTimeMillis() - startPhotoTime}ms")
    // The clock is read again here, so the reported time can differ slightly from the logged one;
    // box_count is "1" with a rectangle and "0" without one.
    FirebaseLogger.logEvent(
        "Photo_submit_time",
        mapOf(
            "time" to (System.currentTimeMillis() - startPhotoTime).toString(),
            "mode" to "multiple",
            "detection_time" to detectionTime.toString(),
            "box_count" to (if (cropRect != null) "1" else "0")
        )
    )
    // The path, empty string and true flag match the single-question submit; only the rectangle
    // differs.
    dispatchJump(orientedImagePath, "", true, cropRect)
}
