/*
 * Takes a captured photo through resizing, a size check, portrait correction and crop-rect
 * detection, then passes the result to a ScanFragment submit method on the main dispatcher.
 * Multiple mode runs full-page detection. Otherwise single-question detection runs, and if it
 * returns null, a rect is derived from the on-screen frame bounds instead. Detection runs on
 * Dispatchers.IO. Any failure other than cancellation is logged and handed to
 * handleProcessingError.
 */
package com.jalvofen.panda.ui.main.scan

import android.graphics.BitmapFactory
import android.graphics.RectF
import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.config.PhotoConfig
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ScanFragment.handlerPhotoV1(
    processor: PhotoProcessor,
    path: String,
    previewWidth: Int,
    previewHeight: Int,
    startTime: Long,
    frameBounds: RectF,
    startPhotoTime: Long
) {
    try {
        // 1. 调整图片大小
        val photoSize = PhotoConfig.getPhotoSize() ?: PhotoProcessor.MAX_IMAGE_SIZE
        val resizedPath = processor.processAndResizeImage(path, photoSize)

        // 1.1 大小检测
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(resizedPath, options)
        val (imgWidth, imgHeight) = options.outWidth to options.outHeight

        // 检查图片长边是否超过2400像素
        if (imgWidth > PhotoProcessor.MAX_IMAGE_SIZE || imgHeight > PhotoProcessor.MAX_IMAGE_SIZE) {
            ToastUtils.showShort(R.string.try_again)
            FirebaseLogger.logEvent("Ocr_Fail_Over_Size")
            return
        }

        // 2. 修正图片方向
        val isLandscape = previewWidth > previewHeight
        val correctedPath = processor.ensurePortraitOrientation(resizedPath, isLandscape)

        // 3. 根据模式选择算法
        if (multipleMode) {
            LogUtils.debugInfo("OCR识别", "整页拍模式，开始检测题目框")
            FirebaseLogger.logEvent("Multiple_Photo_Submit")

            val cropRect = withContext(Dispatchers.IO) {
                detectFullPageRect(correctedPath)
            }

            // The elapsed time starts at the caller's startTime, so it includes resizing and
            // orientation work, not only detection.
            val endTime = System.currentTimeMillis()
            LogUtils.debugInfo("OCR识别", "整页拍检测耗时：${endTime - startTime}ms，cropRect:$cropRect")

            withContext(Dispatchers.Main) {
                submitFullPagePhoto(
                    startPhotoTime,
                    endTime - startTime,
                    cropRect,
                    correctedPath
                )
            }
        } else {
            LogUtils.debugInfo("OCR识别", "，开始调用单题算法")

            val cropRect = withContext(Dispatchers.IO) {
                startSingleCropRect(correctedPath)
            }

            val endTime = System.currentTimeMillis()
            LogUtils.debugInfo("OCR识别", "单题算法检测耗时：${endTime - startTime}ms，cropRect:$cropRect")

            // 5. 如果单题算法失败，使用裁剪框逻辑
            val finalCropRect = cropRect ?: run {
                LogUtils.debugInfo("OCR识别", "单题算法检测失败，降级到使用裁剪框")
                processor.getCropRectF(
                    correctedPath,
                    frameBounds,
                    previewWidth,
                    previewHeight
                )
            }

            // 6. 显示结果
            withContext(Dispatchers.Main) {
                submitSingleQuestionPhoto(
                    startTime,
                    startPhotoTime,
                    correctedPath,
                    finalCropRect
                )
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine cancels normally; otherwise the Exception
        // catch below would swallow it and report it as a processing failure.
        throw e
    } catch (e: Exception) {
        // 记录处理失败事件
        FirebaseLogger.logEvent(
            "Ocr_Fail_Handler_Photo",
            mapOf("error" to e.message.toString())
        )
        // 显示错误并返回
        withContext(Dispatchers.Main) {
            handleProcessingError(e)
        }
    }
}
