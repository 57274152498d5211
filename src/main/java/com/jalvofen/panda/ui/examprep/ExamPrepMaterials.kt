/*
 * Stages picked documents and images in a private cache folder so they can be uploaded later by
 * handle. register copies each content URI into the folder under a random handle and records an
 * Entry, after checking its type and size. file, uploadFile and body look the entry up by handle,
 * and images are first turned into a cached, downscaled JPEG. release drops chosen handles, while
 * close clears every entry and deletes the folder. The closed flag, re-checked under lock, stops a
 * running copy from registering once close has begun.
 */
package com.jalvofen.panda.ui.examprep

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.provider.OpenableColumns
import androidx.exifinterface.media.ExifInterface
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * studySet adds the apkg type and changes the per-file size limits used in register.
 */
internal class ExamPrepMaterials(
    private val context: Context,
    private val studySet: Boolean = false,
) {
    /**
     * file is the copy in materialDir named by the handle; image picks the JPEG conversion path.
     */
    private data class Entry(
        val file: File,
        val name: String,
        val mime: String,
        val image: Boolean,
    )
    /**
     * A random subfolder per instance lets close delete this instance's files without touching any
     * other instance's files.
     */
    private val materialDir = File(context.cacheDir, "ep_materials/${UUID.randomUUID()}").apply { mkdirs() }
    private val entries = ConcurrentHashMap<String, Entry>()
    private val lock = Any()
    /**
     * Volatile because file, uploadFile, body and the copy loop read it without holding lock.
     */
    @Volatile private var closed = false
    /**
     * A non-image is accepted only if its extension is a key here.
     */
    private val mimeTypes = mapOf(
        "pdf" to "application/pdf", "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "txt" to "text/plain",
    ).let { if (studySet) it + ("apkg" to "application/octet-stream") else it }

    fun file(handle: String): File? = if (closed) null else entries[handle]?.file

    // Copies each picked document into the private cache and hands out a handle per file;
    // on any failure every file registered by this call is dropped again.
    suspend fun register(uris: Array<Uri>): JsonArray = withContext(Dispatchers.IO) {
        // Allows 1 to 30 URIs per call and at most 300 entries in all, counted once before copying
        // starts.
        require(!closed && uris.size in 1..30 && entries.size + uris.size <= 300)
        val out = JsonArray()
        val added = mutableListOf<String>()
        try {
            uris.forEach { uri ->
                coroutineContext.ensureActive()
                require(!closed && uri.scheme == "content")
                val rawMime = context.contentResolver.getType(uri).orEmpty()
                val image = rawMime.startsWith("image/")
                var name = "material"
                // The default is 30 MiB. For a study set, doc, docx and apkg files get 10 MiB and
                // others 500 MiB, so "notes.pdf" may be 500 MiB.
                var limit = 30L * 1024 * 1024
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)
                    ?.use { cursor -> if (cursor.moveToFirst()) {
                        // takeLast keeps the end of the name so the extension survives. A blank
                        // name becomes "material", which has no dot, so its extension lookup fails
                        // and a non-image is rejected as UNSUPPORTED_TYPE.
                        name = cursor.getString(0).orEmpty().takeLast(180).ifBlank { "material" }
                        if (studySet) {
                            val ext = name.substringAfterLast('.').lowercase()
                            limit = if (ext in setOf("doc", "docx", "apkg")) 10L * 1024 * 1024 else 500L * 1024 * 1024
                        }
                        // Early rejection from the reported size; images and rows with no size
                        // skip it, and the copy loop still enforces the cap.
                        if (!image && !cursor.isNull(1) && cursor.getLong(1) > limit) throw ExamPrepOperations.Failure("FILE_TOO_LARGE")
                    } }
                val mime = if (image) rawMime else mimeTypes[name.substringAfterLast('.').lowercase()]
                    ?: throw ExamPrepOperations.Failure("UNSUPPORTED_TYPE")
                val handle = UUID.randomUUID().toString()
                val dest = File(materialDir, handle)
                try {
                    requireNotNull(context.contentResolver.openInputStream(uri)).use { input ->
                        FileOutputStream(dest).use { output ->
                            val buffer = ByteArray(32 * 1024)
                            var copied = 0L
                            while (true) {
                                coroutineContext.ensureActive()
                                check(!closed)
                                val read = input.read(buffer)
                                if (read < 0) break
                                copied += read
                                // Images use a fixed 500 MiB cap whatever limit was chosen.
                                if (copied > if (image) 500L * 1024 * 1024 else limit) {
                                    throw ExamPrepOperations.Failure("FILE_TOO_LARGE")
                                }
                                output.write(buffer, 0, read)
                            }
                            // An empty stream is rejected, and the partial file is deleted by the
                            // catch below.
                            require(copied > 0)
                        }
                    }
                    // Re-checking closed under the same lock as close means close cannot clear
                    // entries between the check and the insert.
                    synchronized(lock) { check(!closed); entries[handle] = Entry(dest, name, mime, image); added += handle }
                    out.add(JsonObject().apply { addProperty("handle", handle); addProperty("name", name); addProperty("mime", mime); addProperty("size", dest.length()); addProperty("image", image) })
                } catch (error: Exception) { dest.delete(); throw error }
            }
            out
        } catch (error: Exception) { added.forEach { handle -> entries.remove(handle)?.file?.delete() }; throw error }
    }

    /**
     * A missing handles array does nothing, and unknown handles are ignored.
     */
    fun release(payload: JsonObject) {
        payload.getAsJsonArray("handles")?.forEach { item ->
            entries.remove(item.asString)?.let { entry ->
                entry.file.delete()
                // Also removes any JPEG that toCachedJpeg cached for this entry.
                File(materialDir, "${entry.file.name}.jpg").delete()
            }
        }
    }

    suspend fun uploadFile(handle: String): Pair<File, String> = withContext(Dispatchers.IO) {
        // After close the entries are cleared, so a late call fails here with HANDLE_EXPIRED.
        val entry = entries[handle] ?: throw ExamPrepOperations.Failure("HANDLE_EXPIRED")
        check(!closed)
        if (entry.image) toCachedJpeg(entry.file) to "image/jpeg" else entry.file to entry.mime
    }

    suspend fun body(payload: JsonObject): RequestBody = withContext(Dispatchers.IO) {
        check(!closed)
        // A missing handle is a caller error, while an unknown one means it was released or
        // closed.
        val entry = entries[payload.get("handle")?.asString ?: throw IllegalArgumentException("Missing handle")] ?: throw ExamPrepOperations.Failure("HANDLE_EXPIRED")
        val source = if (entry.image) toCachedJpeg(entry.file) else entry.file
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("scenario", "exam-files")
        // isNeedRotate is false because toCachedJpeg has already applied the EXIF orientation.
        // Documents keep their original name and MIME type.
        if (entry.image) builder.addFormDataPart("isNeedRotate", "false").addFormDataPart("image", "image.jpeg", source.asRequestBody("image/jpeg".toMediaType()))
        else builder.addFormDataPart("files", entry.name, source.asRequestBody(entry.mime.toMediaType()))
        builder.build()
    }

    /**
     * The directory is deleted outside lock, after closed is set, so copies still running fail
     * their closed checks.
     */
    fun close() { synchronized(lock) { closed = true; entries.clear() }; materialDir.deleteRecursively() }

    // Re-encodes an image as an EXIF-oriented, downscaled JPEG on a white background,
    // cached next to the original as "<name>.jpg".
    @Synchronized
    private fun toCachedJpeg(input: File): File {
        check(!closed)
        val cached = File(materialDir, "${input.name}.jpg")
        // Repeat uploads reuse the earlier conversion until release or close deletes it.
        if (cached.exists()) return cached
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(input.path, bounds)
        require(bounds.outWidth > 0 && bounds.outHeight > 0)
        val sample = BitmapFactory.Options().apply { inSampleSize = 1 }
        // Doubles the sample size until the longest side fits 2048, so 5000 px gives 5000, then
        // 2500, then 1250, ending at sample 4.
        while (max(bounds.outWidth, bounds.outHeight) / sample.inSampleSize > 2048) sample.inSampleSize *= 2
        val decoded = BitmapFactory.decodeFile(input.path, sample) ?: throw ExamPrepOperations.Failure("IMAGE_DECODE_FAILED")
        var oriented: Bitmap = decoded
        var canvas: Bitmap? = null
        try {
            val orientation = ExifInterface(input.path)
            val matrix = Matrix().apply {
                if (orientation.isFlipped) postScale(-1f, 1f)
                postRotate(orientation.rotationDegrees.toFloat())
                // Then shrinks the longest side to at most 1024, so 1250 px scales by 0.8192.
                val scale = minOf(1f, 1024f / max(decoded.width, decoded.height))
                postScale(scale, scale)
            }
            // This may return decoded itself, which is why finally compares before recycling.
            oriented = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            canvas = Bitmap.createBitmap(oriented.width, oriented.height, Bitmap.Config.ARGB_8888)
            // JPEG has no alpha, so transparent pixels are drawn onto white first.
            Canvas(canvas).apply { drawColor(android.graphics.Color.WHITE); drawBitmap(oriented, 0f, 0f, null) }
            check(!closed)
            // The result of compress is checked so a failed encode throws and the catch deletes
            // the partial file.
            cached.outputStream().use { check(canvas.compress(Bitmap.CompressFormat.JPEG, 50, it)) }
            check(!closed)
            return cached
        } catch (error: Exception) { cached.delete(); throw error }
        finally { canvas?.recycle(); if (oriented !== decoded) oriented.recycle(); decoded.recycle() }
    }
}
