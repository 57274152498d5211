/*
 * Prepares scan photos as JPEG files in a cache folder under the app's files directory: it maps a
 * frame drawn on the preview onto the full-size photo, crops and shrinks that region, turns images
 * a quarter turn based on their EXIF orientation and shape, and downsizes images that are too
 * large. Each method reads only the image bounds first, then decodes pixels with a power-of-two
 * inSampleSize. getCropRectF repeats the crop mapping of cropAndResizeImage without decoding
 * pixels, so for the same inputs both yield the same rectangle. Rotation and resizing delete their
 * input file once the new one is written. On an exception each method logs and returns its input
 * path or an all-zero RectF instead of throwing.
 */
package com.jalvofen.panda.ui.main.scan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.blankj.utilcode.util.FileUtils
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.analytics.FirebaseLogger
import java.io.File
import java.io.FileOutputStream

internal class PhotoProcessor(private val context: Context) {
    companion object {
        /**
         * Default cap on the longest side of a cropped output, in pixels.
         */
        const val MAX_CROPPED_SIZE = 1280
        /**
         * Default cap on the longest side used by processAndResizeImage.
         */
        const val MAX_IMAGE_SIZE = 2400
        /**
         * Every output file is written here, so the folder is created on demand before any
         * FileOutputStream opens a file inside it.
         */
        fun getCacheDir(): File {
            val file = File(appContext.filesDir, "fennevan/crop")
            if (!file.exists()) {
                file.mkdirs()
            }
            Log.d("PhotoProcessor", "getCacheDir: $file")
            return file
        }

    }

    /**
     * Returns the largest power of two that keeps half of each dimension at or above the requested
     * size. For example, 8000x6000 to 2400x1800 halves to 4000x3000; 4000/2 is still at least 2400
     * and 3000/2 at least 1800, but 4000/4 is not, so the result is 2.
     */
    private suspend fun calculateInSampleSize(
        width: Int,
        height: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        var inSampleSize = 1

        if (width > reqWidth || height > reqHeight) {
            val halfWidth = width / 2
            val halfHeight = height / 2

            while ((halfWidth / inSampleSize) >= reqWidth
                && (halfHeight / inSampleSize) >= reqHeight
            ) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * 计算合适的 inSampleSize，只在面积超过4MP时进行采样
     */
    private suspend fun calculateLoadingSampleSize(cropWidth: Int, cropHeight: Int): Int {
        // The limit is 4*1024*1024 = 4,194,304 pixels. For 4000x3000 (12,000,000 pixels) the loop
        // doubles once to 2, because 2000x1500 is 3,000,000. The integer division makes the tested
        // area slightly smaller than the true decoded area.
        var inSampleSize = 1
        val targetArea = 4 * 1024 * 1024 // 4MP的像素面积
        if (cropWidth * cropHeight > targetArea) {
            while ((cropWidth / inSampleSize) * (cropHeight / inSampleSize) > targetArea) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * The name comes from the millisecond clock, so two calls in the same millisecond return the
     * same file.
     */
    fun createPhotoFile(): File {
        val timeStamp = System.currentTimeMillis()
        return File(getCacheDir(), "$timeStamp.jpg")
    }


    /**
     * frameBounds is in preview coordinates. The returned RectF is the crop in the coordinates of
     * the subsampled bitmap, not of the saved, possibly rescaled file.
     */
    suspend fun cropAndResizeImage(
        imagePath: String,
        frameBounds: RectF,
        previewWidth: Int,
        previewHeight: Int,
        maxSize: Int = MAX_CROPPED_SIZE
    ): Pair<String, RectF> {
        return try {
            // Load original image bounds
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated.
            BitmapFactory.decodeFile(imagePath, options)

            // Calculate scale factors
            val scaleX = options.outWidth.toFloat() / previewWidth
            // Each axis is scaled on its own, so a preview with a different aspect ratio stretches
            // the frame. For example, a 4000x3000 photo in a 1000x750 preview gives 4 on both
            // axes.
            val scaleY = options.outHeight.toFloat() / previewHeight

            // Calculate crop region
            val cropX = (frameBounds.left * scaleX).toInt()
            val cropY = (frameBounds.top * scaleY).toInt()
            val cropWidth = (frameBounds.width() * scaleX).toInt()
            // Continuing the example, a frame at (100,200) of size 800x300 becomes a crop at
            // (400,800) of size 3200x1200.
            val cropHeight = (frameBounds.height() * scaleY).toInt()

            // Ensure crop region is within bounds
            val safeX = maxOf(0, cropX)
            val safeY = maxOf(0, cropY)
            // The width and height are clipped to what remains past the clamped origin, so the
            // crop cannot run off the right or bottom edge.
            val safeWidth = minOf(cropWidth, options.outWidth - safeX)
            val safeHeight = minOf(cropHeight, options.outHeight - safeY)

            // Calculate the most appropriate sampleSize
            val sampleSize = calculateLoadingSampleSize(safeWidth, safeHeight)

            // Reload the bitmap with the calculated sampleSize

            options.apply {
                inJustDecodeBounds = false
                // The same options object is reused, so the second decode yields pixels at
                // 1/sampleSize of the original size.
                inSampleSize = sampleSize
            }
            val sampledBitmap = BitmapFactory.decodeFile(imagePath, options)

            // Calculate sampled crop region
            val sampledSafeX = safeX / sampleSize
            val sampledSafeY = safeY / sampleSize
            val sampledSafeWidth = safeWidth / sampleSize
            // The crop is divided by the same sampleSize so that it lines up with the smaller
            // decoded bitmap. Integer division rounds each value down.
            val sampledSafeHeight = safeHeight / sampleSize

            // Create RectF for the sampled crop region
            val sampledCropBounds = RectF(
                sampledSafeX.toFloat(),
                sampledSafeY.toFloat(),
                (sampledSafeX + sampledSafeWidth).toFloat(),
                (sampledSafeY + sampledSafeHeight).toFloat()
            )

            // Use the sampled bitmap for cropping
            val croppedBitmap = Bitmap.createBitmap(
                sampledBitmap,
                sampledSafeX,
                sampledSafeY,
                sampledSafeWidth,
                sampledSafeHeight
            )

            // Resize if needed
            val finalBitmap =
                if (sampledSafeWidth > maxSize || sampledSafeHeight > maxSize) {
                    // The longest side is scaled to maxSize and the aspect ratio is kept. In the
                    // example, 3200x1200 gives 1280/3200 = 0.4, so 1280x480.
                    val scale = maxSize.toFloat() / maxOf(
                        sampledSafeWidth,
                        sampledSafeHeight
                    )
                    val newWidth = (sampledSafeWidth * scale).toInt()
                    val newHeight = (sampledSafeHeight * scale).toInt()
                    Bitmap.createScaledBitmap(croppedBitmap, newWidth, newHeight, true)
                        .also {
                            // The unscaled crop is no longer needed once the scaled copy exists.
                            croppedBitmap.recycle()
                        }
                } else {
                    croppedBitmap
                }

            // Save processed image
            val outputFile = File(getCacheDir(), "cropped_${System.currentTimeMillis()}.jpg")
            FileOutputStream(outputFile).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }

            // 释放内存
            sampledBitmap.recycle()
            finalBitmap.recycle()

            Pair(outputFile.absolutePath, sampledCropBounds)
        } catch (e: Exception) {
            // Any failure, including a null decode, leaves the input path untouched and returns an
            // all-zero rectangle.
            Log.e("PhotoProcessor", "Image cropping failed", e)
            // Return original path and empty RectF on error
            Pair(imagePath, RectF(0f, 0f, 0f, 0f))
        }
    }

    /**
     * Compares the image's orientation with the requested one and, only when they differ, writes a
     * copy turned 90 degrees clockwise. The turn is always +90, whatever the EXIF value.
     */
    suspend fun ensurePortraitOrientation(
        imagePath: String,
        isLandscape: Boolean
    ): String {
        return try {
            val exif = ExifInterface(imagePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED
            )

            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, options)
            val width = options.outWidth
            val height = options.outHeight

            // 计算实际的真实横纵向（如果有旋转角度，需要判断出真实的横纵）
            val realIsPortrait =
                when (orientation) {
                    // realIsPortrait is true when width > height under NORMAL or ROTATE_180,
                    // always false under ROTATE_90 or ROTATE_270, and width > height for any other
                    // value. For example, a 4000x3000 image tagged NORMAL yields true.
                    ExifInterface.ORIENTATION_NORMAL,
                    ExifInterface.ORIENTATION_ROTATE_180 -> {
                        // 0度或者180度，不变，原来宽>高就是horizontal
                        width > height
                    }

                    ExifInterface.ORIENTATION_ROTATE_90,
                    ExifInterface.ORIENTATION_ROTATE_270 -> {
                        // 90或270度旋转，不视为横向
                        false
                    }

                    else -> {
                        // 其他情况，默认当作宽>高是横向
                        width > height
                    }
                }

            // A match means no work is needed. The 4000x3000 example is returned unchanged when
            // isLandscape is true and is rotated to 3000x4000 when it is false.
            if (realIsPortrait == isLandscape) return imagePath

            // This decodes at full resolution with no sampling, so memory use grows with the size
            // of the photo.
            val sourceBitmap = BitmapFactory.decodeFile(imagePath)
            val rotatedBitmap = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.width,
                sourceBitmap.height,
                Matrix().apply { postRotate(90f) },
                true
            )

            val outputFile = File(getCacheDir(), "rotated_${System.currentTimeMillis()}.jpg")
            FileOutputStream(outputFile).use { out ->
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }

            //(将方向修改成正常方向)
            val newExif = ExifInterface(outputFile.absolutePath)
            newExif.setAttribute(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                    .toString()
            )
            newExif.saveAttributes()

            // 释放内存
            sourceBitmap.recycle()
            // The check avoids recycling one instance twice if createBitmap hands back its source.
            if (rotatedBitmap != sourceBitmap) {
                rotatedBitmap.recycle()
            }
            // The original is deleted only after the rotated file and its EXIF have been written.
            // An earlier exception keeps the original, and its path is returned.
            FileUtils.delete(imagePath)
            outputFile.absolutePath
        } catch (e: Exception) {
            FirebaseLogger.logEvent(
                "Ocr_Fail_Ensure_Orientation", mapOf(
                    "error" to e.message.toString()
                )
            )
            Log.e("PhotoProcessor", "旋转图片失败: ${e.message}")
            imagePath
        }
    }

    /**
     * Performs the same mapping, clamping and sampling arithmetic as cropAndResizeImage, with no
     * decode. For example, an 8000x6000 photo in a 1000x750 preview with a frame at (100,200) of
     * size 800x300 gives a crop at (800,1600) of size 6400x2400; that is over 4 MP, so the sample
     * size is 2 and the result is (400,800,3600,2000).
     */
    suspend fun getCropRectF(
        imagePath: String,
        frameBounds: RectF,
        previewWidth: Int,
        previewHeight: Int,
        maxSize: Int = MAX_CROPPED_SIZE
    ): RectF {
        return try {
            // Load original image bounds
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, options)

            // Calculate scale factors
            val scaleX = options.outWidth.toFloat() / previewWidth
            val scaleY = options.outHeight.toFloat() / previewHeight

            // Calculate crop region
            val cropX = (frameBounds.left * scaleX).toInt()
            val cropY = (frameBounds.top * scaleY).toInt()
            val cropWidth = (frameBounds.width() * scaleX).toInt()
            val cropHeight = (frameBounds.height() * scaleY).toInt()

            // Ensure crop region is within bounds
            val safeX = maxOf(0, cropX)
            val safeY = maxOf(0, cropY)
            val safeWidth = minOf(cropWidth, options.outWidth - safeX)
            val safeHeight = minOf(cropHeight, options.outHeight - safeY)

            // Calculate the most appropriate sampleSize
            val sampleSize = calculateLoadingSampleSize(safeWidth, safeHeight)

            options.apply {
                inJustDecodeBounds = false
                inSampleSize = sampleSize
            }

            // Calculate sampled crop region
            val sampledSafeX = safeX / sampleSize
            val sampledSafeY = safeY / sampleSize
            val sampledSafeWidth = safeWidth / sampleSize
            val sampledSafeHeight = safeHeight / sampleSize

            // Create RectF for the sampled crop region
            val sampledCropBounds = RectF(
                sampledSafeX.toFloat(),
                sampledSafeY.toFloat(),
                (sampledSafeX + sampledSafeWidth).toFloat(),
                (sampledSafeY + sampledSafeHeight).toFloat()
            )

            return sampledCropBounds
        } catch (e: Exception) {
            Log.e("PhotoProcessor", "Image cropping failed", e)
            FirebaseLogger.logEvent(
                "Ocr_Fail_Crop_RectF", mapOf(
                    "error" to e.message.toString()
                )
            )
            // Return empty RectF on error
            RectF(0f, 0f, 0f, 0f)
        }
    }


    // 处理并限制图片尺寸
    suspend fun processAndResizeImage(
        imagePath: String,
        maxSize: Int = MAX_IMAGE_SIZE
    ): String {
        return try {
            // 加载原始图片尺寸
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, options)

            val originalWidth = options.outWidth
            val originalHeight = options.outHeight

            // 如果原始尺寸在限制范围内，直接返回
            if (originalWidth <= maxSize && originalHeight <= maxSize) {
                return imagePath
            }

            // 计算缩放比例并解码图片
            val scale = maxSize.toFloat() / maxOf(originalWidth, originalHeight)
            val newWidth = (originalWidth * scale).toInt()
            val newHeight = (originalHeight * scale).toInt()

            // 重新加载位图，使用 inSampleSize 优化
            options.apply {
                inJustDecodeBounds = false
                // In that example, calculateInSampleSize returns 2, so a 3000x2000 bitmap is
                // decoded and then scaled down to 2400x1600. This keeps the decode cheaper than
                // full size.
                inSampleSize = calculateInSampleSize(
                    originalWidth,
                    originalHeight,
                    newWidth,
                    newHeight
                )
            }

            // A null decode becomes an exception here, so the catch returns the original path.
            val sourceBitmap = BitmapFactory.decodeFile(imagePath, options)!!
            val finalBitmap = Bitmap.createScaledBitmap(
                sourceBitmap,
                newWidth,
                newHeight,
                true
            )

            // 保存处理后的图片
            val outputFile = File(getCacheDir(), "resized_${System.currentTimeMillis()}.jpg")
            FileOutputStream(outputFile).use { out ->
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            }

            // 释放内存
            if (sourceBitmap != finalBitmap) sourceBitmap.recycle()
            finalBitmap.recycle()

            // 删除原始文件
            FileUtils.delete(imagePath)

            outputFile.absolutePath
        } catch (e: Exception) {
            Log.e("PhotoProcessor", "Image processing failed", e)
            FirebaseLogger.logEvent(
                "Ocr_Fail_Process_Image", mapOf(
                    "error" to e.message.toString()
                )
            )
            // 出错时返回原始路径
            imagePath
        }
    }

}
