/*
 * Decodes a QR code from one luminance plane of a camera frame described by row and pixel strides.
 * The plane is first copied into a tightly packed width-by-height array, then handed to a ZXing
 * reader limited to QR codes with TRY_HARDER. The reader is created once, reused on every call and
 * reset after each attempt; the result is the decoded text, or null for bad geometry or no code
 * found.
 */
package com.jalvofen.panda.ui.login.qr

import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.nio.ByteBuffer

class QrFrameDecoder {
    private val reader = MultiFormatReader().apply {
        setHints(
            mapOf(
                DecodeHintType.POSSIBLE_FORMATS to listOf(BarcodeFormat.QR_CODE),
                DecodeHintType.TRY_HARDER to true
            )
        )
    }

    fun decode(
        buffer: ByteBuffer,
        width: Int,
        height: Int,
        rowStride: Int,
        pixelStride: Int
    ): String? {
        // Any non-positive size or stride yields null before the buffer is touched.
        if (width <= 0 || height <= 0 || rowStride <= 0 || pixelStride <= 0) return null
        // Reading through a duplicate with absolute indexes leaves the caller's buffer position
        // and limit unchanged.
        val source = buffer.duplicate()
        val start = source.position()
        // The last sampled pixel must lie inside the buffer.
        val lastIndex = start.toLong() +
            (height - 1L) * rowStride +
            (width - 1L) * pixelStride
        // Long arithmetic keeps large strides from overflowing. Example: start 0, width 4, height
        // 2, rowStride 8, pixelStride 1 gives last index 11, so the limit must be at least 12.
        if (lastIndex >= source.limit()) return null

        val packed = ByteArray(width * height)
        for (row in 0 until height) {
            for (column in 0 until width) {
                // Packing drops row padding and interleaved bytes, e.g. with pixelStride 2 only
                // every other byte is kept.
                packed[row * width + column] =
                    source[start + row * rowStride + column * pixelStride]
            }
        }

        return try {
            // No crop offset and no horizontal flip: the whole packed frame is scanned as-is.
            val source = PlanarYUVLuminanceSource(
                packed,
                width,
                height,
                0,
                0,
                width,
                height,
                false
            )
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text
        } catch (_: ReaderException) {
            null
        } finally {
            // Runs on success and on failure, so no reader state carries into the next frame.
            reader.reset()
        }
    }
}
