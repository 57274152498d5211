/*
 * Turns picked image URIs into a JSON array of base64 JPEG attachments. encode runs on the IO
 * dispatcher and handles each URI in list order. For each one it checks for cancellation, decodes
 * and re-encodes the image through loadJpegBytes, and applies per-image and running-total size
 * limits. Limit and encoding problems surface as Failure with a string code.
 */
package com.jalvofen.panda.ui.appweb

import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalvofen.libbase.appContext
import java.io.ByteArrayOutputStream
import java.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

object TutorImageAttachments {
    suspend fun encode(
        uris: List<Uri>,
        maxCount: Int,
    ): JsonArray = withContext(Dispatchers.IO) {
        // Both checks throw IllegalArgumentException before any image is loaded: maxCount must be
        // 1..10 and the list may not hold more URIs than that.
        require(maxCount in 1..10)
        require(uris.size <= maxCount)
        // Counts raw JPEG bytes, before base64, so the 80 MiB cap applies to unencoded data; the
        // base64 text is about 4/3 larger.
        var total = 0L
        JsonArray().also { result ->
            uris.forEachIndexed { index, uri ->
                coroutineContext.ensureActive()
                val bytes = loadJpegBytes(uri)
                total += bytes.size
                // At most 10 MiB per image and 80 MiB for all images together.
                if (bytes.size > 10_485_760 ||
                    total > 83_886_080L
                ) {
                    throw Failure("attachment_too_large")
                }
                result.add(
                    JsonObject().apply {
                        // Names follow 1-based list position, so the third URI becomes
                        // photo-3.jpg.
                        addProperty("name", "photo-${index + 1}.jpg")
                        addProperty("mime", "image/jpeg")
                        addProperty("base64", Base64.getEncoder().encodeToString(bytes))
                    },
                )
            }
        }
    }

    /**
     * Blocks on target.get(), so it must run off the main thread, as encode does. The bitmap is
     * downsampled to fit within 4096x4096, bypasses Glide's caches and is compressed at quality
     * 80.
     */
    fun loadJpegBytes(uri: Uri): ByteArray {
        val requestManager = Glide.with(appContext)
        val target = requestManager
            .asBitmap()
            .load(uri)
            .downsample(DownsampleStrategy.AT_MOST)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .submit(4096, 4096)
        return try {
            ByteArrayOutputStream().use { output ->
                val bitmap = target.get()
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output)) {
                    throw Failure("attachment_encoding_failed")
                }
                output.toByteArray()
            }
        } finally {
            // Runs on both success and failure so Glide releases the request and its bitmap.
            requestManager.clear(target)
        }
    }

    class Failure(val code: String) : Exception(code)
}
