/*
 * Logs crop timing for a single-question capture, sends a Photo_submit_time event in single mode,
 * then dispatches the jump with the crop rect.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun ScanFragment.reportSingleCropSubmit(
    startTime: Long,
    startPhotoTime: Long,
    orientedImagePath: String,
    cropRectF: RectF?
) {
    // Crop time counts from startTime, while both the second logged figure and the event time
    // count from startPhotoTime.
    val cropDuration = System.currentTimeMillis() - startTime
    LogUtils.debugInfo(
        "OCR识别",
        "裁剪耗时：${cropDuration}ms,拍照到裁剪耗时：${System.currentTimeMillis() - startPhotoTime}"
    )

    FirebaseLogger.logEvent(
        "Photo_submit_time", mapOf(
            "time" to (System.currentTimeMillis() - startPhotoTime).toString(),
            "mode" to "single"
        )
    )

    dispatchJump(orientedImagePath, "", true, cropRectF)
}
