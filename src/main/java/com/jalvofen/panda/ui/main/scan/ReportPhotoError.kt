/*
 * Handles an exception from photo processing by logging it, hiding the saving loader and then
 * showing a retry toast.
 */
package com.jalvofen.panda.ui.main.scan

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R

internal fun ScanFragment.reportPhotoError(e: Exception) {
    LogUtils.debugInfo("OCR识别", "协程处理异常: ${e.message}")
    hideSaveLoading()
    ToastUtils.showShort(R.string.try_again)
}
