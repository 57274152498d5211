/*
 * Creates study decks and uploads their materials by passing JSON request envelopes to a
 * StudySetTransfer. Files are registered as materials with `register` and uploaded with `upload`,
 * which fetches presigned URLs and sends at most three files at once. `create` then posts the
 * deck, and `reconcile` searches recent decks for one matching an attempt. The two handle-keyed
 * maps outlive each `upload` call, so a retry skips materials that already have a resource. Each
 * API call checks the session both before and after the round trip.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File
import java.time.Instant
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

internal class StudySetCreationRepository(
    private val context: Context,
    private val identity: StudySetViewModel,
    private val onProgress: (Float) -> Unit,
) {
    /**
     * Upload fraction per material handle, from 0 to 1; `onProgress` receives the average over all
     * entries.
     */
    private val progressByHandle = ConcurrentHashMap<String, Float>()
    /**
     * Finished uploads keyed by material handle; later `upload` calls reuse these entries instead
     * of sending the files again.
     */
    private val resourcesByHandle = ConcurrentHashMap<String, StudySetCreationResource>()
    /**
     * Only upload handles carrying "loaded" count. `total` is clamped to at least 1 so a zero
     * total cannot divide by zero. Example: loaded 512 of 1024 gives 0.5, and with a second
     * material at 1 the reported progress is 0.75.
     */
    private val transfer = StudySetTransfer(context, identity) { handle, payload ->
        if (handle.startsWith("upload-") && payload.has("loaded")) {
            val total = payload["total"].asDouble.coerceAtLeast(1.0)
            progressByHandle[handle.removePrefix("upload-")] = (payload["loaded"].asDouble / total).toFloat()
            if (progressByHandle.isNotEmpty()) onProgress(progressByHandle.values.sum() / progressByHandle.size)
        }
    }

    fun cancel() = transfer.cancelAll()
    fun close() = transfer.close()

    /**
     * Returns the new deck id, and throws IllegalStateException if the id is not positive.
     */
    suspend fun create(input: StudySetCreationInput, beforeSend: () -> Unit): Long {
        // beforeSend runs at most once, however often the transfer calls back
        var created = false
        // `created` is set only after `beforeSend` returns, so a `beforeSend` that throws may run
        // again on a later callback.
        val sendOnce: () -> Unit = { if (!created) { beforeSend(); created = true } }
        val response = sendRequest("POST", "/v5/decks", StudySetCreationPolicy.body(input), sendOnce)
        val id = response.asJsonObject["id"].asLong
        check(id > 0)
        return id
    }

    /**
     * Images are sent as "<handle>.jpeg" with type "jpeg". Other files keep their name, and their
     * type is the lowercased text after the last dot, so "Notes.PDF" gives "pdf" and a name
     * without a dot is used whole. The returned URLs are matched to materials by position.
     */
    suspend fun requestPresignedUrls(materials: List<StudySetCreationMaterial>): List<JsonObject> {
        val files = JsonArray()
        materials.forEach { material ->
            files.add(JsonObject().apply {
                addProperty("fileName", if (material.image) "${material.handle}.jpeg" else material.name)
                addProperty("fileType", if (material.image) "jpeg" else material.name.substringAfterLast('.').lowercase())
            })
        }
        val response = sendRequest("POST", "/v1/upload/batch-presigned-url", JsonObject().apply { add("files", files) })
        val urls = response.asJsonObject.getAsJsonArray("urls").map { it.asJsonObject }
        check(urls.size == materials.size)
        return urls
    }

    /**
     * Copies 1 to 30 image materials into a new folder under the cache and returns FileProvider
     * URIs in input order, named photo-1, photo-2 and so on. An unknown MIME type fails at
     * `checkNotNull`.
     */
    suspend fun exportPhotos(materials: List<StudySetCreationMaterial>): List<Uri> = withContext(Dispatchers.IO) {
        require(materials.size in 1..30 && materials.all { it.image })
        val root = File(context.cacheDir, "ep_camera").apply { mkdirs() }
        // Drop selection folders older than a day
        root.listFiles()?.filter { it.isDirectory && it.name.startsWith("selection-") && System.currentTimeMillis() - it.lastModified() > 24 * 60 * 60 * 1000L }
            ?.forEach { it.deleteRecursively() }
        // The random name makes a fresh folder; `check` throws if it cannot be created.
        val selection = File(root, "selection-${UUID.randomUUID()}").apply { check(mkdirs()) }
        try {
            materials.mapIndexed { index, material ->
                coroutineContext.ensureActive()
                val extension = checkNotNull(MimeTypeMap.getSingleton().getExtensionFromMimeType(material.mime))
                val target = File(selection, "photo-${index + 1}.$extension")
                file(material).inputStream().use { input -> target.outputStream().use { output ->
                    val buffer = ByteArray(32 * 1024)
                    while (true) {
                        // Checking on every 32 KiB chunk lets cancellation stop a large copy
                        // partway through.
                        coroutineContext.ensureActive()
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                    }
                } }
                FileProvider.getUriForFile(context, "${context.packageName}.epfiles", target)
            }
        } catch (error: Exception) {
            // Any failure, cancellation included, removes the whole selection so no partial export
            // remains.
            selection.deleteRecursively()
            throw error
        }
    }

    /**
     * The handle is a fresh UUID per call and is released in `finally`, even when the call fails.
     * The body is sent as a JSON string. `StudySetCreationPolicy.response` turns the status and
     * body into the result.
     */
    private suspend fun sendRequest(method: String, path: String, body: JsonObject? = null, beforeSend: () -> Unit = {}): JsonElement {
        check(identity.validSession())
        val request = JsonObject().apply {
            addProperty("method", method)
            addProperty("path", path)
            if (body != null) addProperty("body", body.toString())
            addProperty("timezone", TimeZone.getDefault().id)
        }
        val handle = UUID.randomUUID().toString()
        val response = try { transfer.api(handle, request, beforeSend) } finally { transfer.releaseCall(handle) }
        return StudySetCreationPolicy.response(response["status"].asInt, response["body"].asString).also { check(identity.validSession()) }
    }

    /**
     * Throws IllegalStateException if the transfer holds no file for the handle.
     */
    fun file(material: StudySetCreationMaterial): File =
        checkNotNull(transfer.materials.file(material.handle))

    /** Looks through recent decks for the single one that matches the given creation attempt. */
    suspend fun reconcile(attempt: StudySetCreationAttempt): Long? {
        // A linked set removes ids that appear under both tags.
        val matches = linkedSetOf<Long>()
        for (tag in listOf("ACTIVE", "ARCHIVED")) {
            val decks = sendRequest("GET", "/v8/decks/list?tag=$tag&page=1&limit=100&showOnboarding=0")
                .asJsonObject["decks"]?.takeIf { it.isJsonArray }?.asJsonArray ?: error("INVALID_LIST")
            // Keeps decks with no source that were created no earlier than one minute before the
            // attempt began. Example: startedAt 1_000_000 keeps createAt values from 940_000 ms
            // on. A missing createAt is kept and an unparseable one is dropped. At most 30 decks
            // per tag are fetched in full.
            val recent = decks.map { it.asJsonObject }.filter { deck ->
                val source = deck["source"]?.takeUnless { it.isJsonNull }?.asString
                val createdAt = deck["createAt"]?.takeUnless { it.isJsonNull }?.asString
                source.isNullOrEmpty() && createdAt?.let {
                    runCatching { Instant.parse(it).toEpochMilli() >= attempt.startedAt - 60_000 }.getOrDefault(false)
                } != false
            }.take(30)
            for (deck in recent) {
                val id = deck["id"]?.asLong?.takeIf { it > 0 } ?: continue
                val fullDeck = sendRequest("GET", "/v6/decks/$id").asJsonObject
                if (StudySetCreationPolicy.matches(fullDeck, attempt)) matches += id
            }
        }
        // Returns null when no deck matches or when more than one does.
        return matches.singleOrNull()
    }

    /**
     * Non-image files must not exceed the size limit that `fileType` gives for their name;
     * otherwise `require` throws IllegalArgumentException.
     */
    suspend fun register(uris: List<Uri>): List<StudySetCreationMaterial> = transfer.materials.register(uris.toTypedArray()).map {
        val json = it.asJsonObject
        StudySetCreationMaterial(
            json["handle"].asString, json["name"].asString, json["image"].asBoolean,
            json["size"].asLong, mime = json["mime"].asString
        ).also { material ->
            require(material.image || material.size <= StudySetCreationPolicy.fileType(material.name).second)
        }
    }

    /**
     * The edited file gets a new handle, so the next `upload` sends it. It keeps the original name
     * and takes the next version number.
     */
    suspend fun stagePhoto(material: StudySetCreationMaterial, edited: File): StudySetCreationMaterial =
        register(listOf(FileProvider.getUriForFile(context, "${context.packageName}.epfiles", edited))).single()
            .copy(name = material.name, version = material.version + 1)

    suspend fun upload(materials: List<StudySetCreationMaterial>): List<StudySetCreationResource> = coroutineScope {
        progressByHandle.clear()
        // Materials with a cached resource start at 1, so the average counts them as done.
        materials.forEach { progressByHandle[it.handle] = if (resourcesByHandle.containsKey(it.handle)) 1f else 0f }
        val pending = materials.filterNot { resourcesByHandle.containsKey(it.handle) }
        // Cancellation is rethrown unchanged; any other failure is wrapped with the stage name
        // "fetch_uploadUrl".
        val urls = if (pending.isEmpty()) emptyList() else try {
            requestPresignedUrls(pending)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw StudySetUploadStageError("fetch_uploadUrl", error)
        }
        // At most three uploads run at once
        val gate = Semaphore(3)
        // `urls[index]` pairs with `pending`, not `materials`, because URLs were requested only
        // for pending files.
        pending.mapIndexed { index, material -> async {
            gate.withPermit {
                val payload = JsonObject().apply {
                    addProperty("handle", material.handle); addProperty("uploadUrl", urls[index]["uploadUrl"].asString)
                }
                val handle = "upload-${material.handle}"
                try {
                    val response = try { transfer.upload(handle, payload) } catch (error: CancellationException) {
                        throw error
                    } catch (error: Exception) {
                        throw StudySetUploadStageError("uploadFile_toUrl", error)
                    }
                    val type = if (material.image) "IMAGE" else StudySetCreationPolicy.fileType(material.name).first
                    // The resource is stored before progress is set to 1, so a later retry skips
                    // this file even if a sibling upload fails.
                    resourcesByHandle[material.handle] = StudySetCreationResource(material.name, type, response["fileUrl"].asString)
                    progressByHandle[material.handle] = 1f
                } finally {
                    transfer.releaseCall(handle)
                }
            }
        } }.awaitAll()
        // Results follow the input order and mix cached and new resources; `checkNotNull` fails if
        // any material is still missing.
        materials.map { checkNotNull(resourcesByHandle[it.handle]) }
    }
}
