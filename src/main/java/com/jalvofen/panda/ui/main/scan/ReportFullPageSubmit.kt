/*
 * Measures a full-page capture from photo start, logs the total, sends a Photo_submit_time event
 * in multiple mode, then dispatches the jump with the detected rect.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun ScanFragment.reportFullPageSubmit(
    startPhotoTime: Long,
    detectionTime: Long,
    cropRect: RectF?,
    orientedImagePath: String
) {
    val totalTime = System.currentTimeMillis() - startPhotoTime
    LogUtils.debugInfo("OCR识别", "整页拍总耗时：${totalTime}ms")

    // box_count is "1" when a rect was found, else "0". For example, a start of 1000 and a current
    // time of 3500 give time "2500".
    FirebaseLogger.logEvent(
        "Photo_submit_time", mapOf(
            "time" to (System.currentTimeMillis() - startPhotoTime).toString(),
            "mode" to "multiple",
            "detection_time" to detectionTime.toString(),
            "box_count" to if (cropRect != null) "1" else "0"
        )
    )

    dispatchJump(orientedImagePath, "", true, cropRect)
}
