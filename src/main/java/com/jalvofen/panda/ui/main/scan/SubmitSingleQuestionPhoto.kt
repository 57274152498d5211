/*
 * Finishes a single-question capture: it logs crop and total times, reports the total in single
 * mode, then dispatches the crop.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.RectF

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

internal fun ScanFragment.submitSingleQuestionPhoto(
    startTime: Long,
    startPhotoTime: Long,
    orientedImagePath: String,
    cropRectF: RectF?
) {
    // With the photo taken at 0 ms, the crop started at 300 ms and the time now 900 ms, this logs
    // a crop time of 600 ms and a total of 900.
    LogUtils.debugInfo(
        "OCR识别",
        "裁剪耗时：${System.currentTimeMillis() - startTime}ms," +
                "拍照到裁剪耗时：${System.currentTimeMillis() - startPhotoTime}"
    )
    // Unlike full-page mode, no detection time or box count is sent.
    FirebaseLogger.logEvent(
        "Photo_submit_time",
        mapOf(
            "time" to (System.currentTimeMillis() - startPhotoTime).toString(),
            "mode" to "single"
        )
    )
    dispatchJump(orientedImagePath, "", true, cropRectF)
}
