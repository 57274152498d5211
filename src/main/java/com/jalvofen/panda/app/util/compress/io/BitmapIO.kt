/*
 * Shrinks an image file by decoding it at a power-of-two sample size, then re-encoding it at each
 * quality step until the bytes fit the size limit, and writes the result to a cache subdirectory.
 * Every failure path hands back the source file unchanged.
 */
package com.jalvofen.panda.app.util.compress.io

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.jalvofen.panda.app.util.compress.CompressOptions
import java.io.File

object BitmapIO {
    fun compressFallback(context: Context, src: File, options: CompressOptions): File {
        var bitmap: Bitmap? = null
        var out: File? = null
        return try {
            // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(src.absolutePath, bounds)
            val sample = computeInSampleSize(
                bounds.outWidth,
                bounds.outHeight,
                options.targetMaxWidth,
                options.targetMaxHeight
            )
            val decodeOpts = BitmapFactory.Options().apply { inSampleSize = sample }
            // A null decode means the input could not be read; returning here still runs the
            // finally block.
            bitmap = BitmapFactory.decodeFile(src.absolutePath, decodeOpts) ?: return src

            val dir = File(context.cacheDir, "reanswer_compress")
            if (!dir.exists() && !dir.mkdirs()) return src
            out = File(dir, "${src.nameWithoutExtension}_cmp_${System.currentTimeMillis()}.jpg")

            var lastBytes: ByteArray? = null
            // If no step fits the limit, the last step's bytes are kept; with no steps, nothing is
            // written and the length check returns src.
            for (q in options.qualitySteps) {
                val baos = java.io.ByteArrayOutputStream()
                bitmap!!.compress(options.format, q, baos)
                lastBytes = baos.toByteArray()
                if (lastBytes.size <= options.targetMaxBytes) break
            }
            java.io.FileOutputStream(out).use { fos ->
                lastBytes?.let { fos.write(it); fos.flush() }
            }
            if (out.length() <= 0) src else out
        } catch (e: OutOfMemoryError) {
            System.gc(); src
        } catch (e: Exception) {
            out?.let { if (it.exists()) it.delete() }
            src
        } finally {
            bitmap?.takeIf { !it.isRecycled }?.recycle()
        }
    }

    /**
     * Doubles the sample while both halved sides, divided by it, stay at least the requested size,
     * e.g. 4000x3000 against 1000x1000 gives 2.
     */
    fun computeInSampleSize(outW: Int, outH: Int, reqW: Int, reqH: Int): Int {
        var inSample = 1
        if (outH > reqH || outW > reqW) {
            val halfH = outH / 2
            val halfW = outW / 2
            while ((halfH / inSample) >= reqH && (halfW / inSample) >= reqW) {
                inSample *= 2
            }
        }
        return inSample
    }
}
