/*
 * Bridges a web page and native study-set work: it accepts versioned JSON requests, serves local
 * PDF materials to the WebView, and forwards HTTP hooks to `StudySetTransfer`. `handle` validates
 * each message and then either cancels work, hands a pick to the `pick` callback, or runs the
 * operation in a coroutine tracked in `activeJobs` under the request id. Results, errors and
 * transfer progress all pass through `dispatchEvent`, which sends script to the page. After
 * `close()`, or once the session is invalid, requests are ignored, PDF reads get 404 and no events
 * are sent.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.examprep.ExamPrepMaterials
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import java.io.ByteArrayInputStream
import java.io.FileInputStream
import java.io.FilterInputStream
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import okhttp3.Request

/**
 * Bridge between the study-set web page and native operations (uploads, AI consent,
 * material release and local PDF reads), answered through a `CustomEvent` on the page.
 */
class StudySetNativeOperations(
    context: Context,
    private val model: StudySetViewModel,
    private val send: (String) -> Unit,
    private val pick: (String, String) -> Unit,
    private val cancelPick: (String) -> Unit,
) {
    companion object {
        /**
         * Every rejected PDF read, including a malformed range, gets this same empty 404, so the
         * page cannot tell why a read failed.
         */
        private fun notFoundResponse(): WebResourceResponse {
            LogUtils.debugInfo("StudySetUpload", "operation=pdf_read stage=denied http=404")
            return WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", emptyMap(), ByteArrayInputStream("".toByteArray()))
        }
    }

    /**
     * Progress from the transfer is sent to the page as "progress" events for the same request id.
     */
    private val transfer = StudySetTransfer(context, model) { id, params -> progress(id, params) }
    /**
     * SupervisorJob keeps one failed request from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val activeJobs = mutableMapOf<String, Job>()
    /**
     * Never cleared, so each id is accepted at most once per instance.
     */
    private val seenIds = mutableSetOf<String>()
    /**
     * Limits logging to one line per token and read mode ("full" or "range").
     */
    private val loggedReads = ConcurrentHashMap.newKeySet<String>()
    private var closed = false

    internal val materials: ExamPrepMaterials
        get() = transfer.materials

    suspend fun beforeHttp(request: Request): BusinessHttpResponse? = transfer.beforeHttp(request)

    fun afterHttp(request: Request, response: BusinessHttpResponse) = transfer.afterHttp(request, response)

    /**
     * Returns null for other paths so the WebView loads them normally.
     */
    fun localResource(request: WebResourceRequest): WebResourceResponse? {
        val path = request.url.path.orEmpty()
        if (!path.startsWith("/study-material/")) return null
        if (closed || !model.validSession() || request.method != "GET") return notFoundResponse()
        val token = path.removePrefix("/study-material/")
        // The token must be exactly 36 characters of lowercase hex digits and dashes.
        if (!token.matches(Regex("[a-f0-9-]{36}"))) return notFoundResponse()
        val file = materials.file(token) ?: return notFoundResponse()
        val size = file.length()
        val rangeText = request.requestHeaders.entries
            .firstOrNull { it.key.equals("Range", true) }?.value
        // Only "bytes=start-" or "bytes=start-end" is accepted. For a 1000-byte file, "bytes=100-"
        // gives 100..999, "bytes=0-5000" is clamped to 0..999, and the suffix form "bytes=-500"
        // does not match and gets 404.
        val match = rangeText?.let { Regex("bytes=([0-9]+)-([0-9]*)").matchEntire(it) }
        val start = match?.groupValues?.get(1)?.toLongOrNull() ?: 0L
        val end = (match?.groupValues?.get(2)?.toLongOrNull() ?: (size - 1)).coerceAtMost(size - 1)
        // An empty file has end -1, so even a full read is refused here.
        if ((rangeText != null && match == null) || start < 0 || end < start || start >= size) return notFoundResponse()
        val stream = FileInputStream(file).apply { channel.position(start) }
        // Stops reading once the requested byte range has been delivered.
        val bounded = object : FilterInputStream(stream) {
            // Starts at the number of bytes in the range, so the stream ends at `end` even though
            // the file continues.
            private var remaining = end - start + 1
            override fun read(): Int { if (remaining <= 0) return -1; return super.read().also { if (it >= 0) remaining -= 1 } }
            override fun read(buffer: ByteArray, offset: Int, count: Int): Int {
                if (remaining <= 0) return -1
                // Caps each bulk read at the bytes still left in the range.
                val read = `in`.read(buffer, offset, minOf(count.toLong(), remaining).toInt())
                if (read > 0) remaining -= read
                return read
            }
        }
        val headers = mutableMapOf(
            "Accept-Ranges" to "bytes",
            "Content-Length" to (end - start + 1).toString(),
            "Cache-Control" to "no-store",
        )
        // Content-Range is added only when a Range header matched; full reads are sent as 200
        // without it.
        if (match != null) headers["Content-Range"] = "bytes $start-$end/$size"
        if (loggedReads.add(token + if (match == null) ":full" else ":range")) {
            LogUtils.debugInfo("StudySetUpload", "operation=pdf_read stage=${if (match == null) "full" else "range"} http=${if (match == null) 200 else 206}")
        }
        return WebResourceResponse(
            "application/pdf", null,
            if (match == null) 200 else 206, if (match == null) "OK" else "Partial Content",
            headers, bounded
        )
    }

    /**
     * Setting `closed` first stops new requests and any later events. Cancelling the scope ends
     * running jobs.
     */
    fun close() { closed = true; scope.cancel(); activeJobs.clear(); transfer.close() }

    private fun progress(id: String, params: JsonObject) = dispatchEvent(id, "progress", params)

    fun handle(raw: String?) {
        // Inputs longer than 262,144 characters are dropped without a reply.
        if (closed || !model.validSession() || raw == null || raw.length > 262_144) return
        val message = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull() ?: return
        // Compares the JSON text of "v". The number 1 passes, but the string "1" (text "\"1\"")
        // and 1.0 (text "1.0") do not.
        if (message.get("v")?.toString() != "1") return
        val method = message.stringValue("method") ?: return
        val params = message.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        // Cancel needs no id of its own and is not recorded in `seenIds`. It stops the pending
        // pick, the job and any transfer for `requestId`.
        if (method == "cancel") {
            params.stringValue("requestId")?.let { cancelPick(it); activeJobs.remove(it)?.cancel(); transfer.cancel(it) }
            return
        }
        val id = message.stringValue("id")?.takeIf { it.matches(Regex("[A-Za-z0-9_.:-]{1,96}")) } ?: return
        // Duplicate ids are dropped silently. The id is recorded before the BUSY check, so an id
        // refused as BUSY cannot be retried.
        if (!seenIds.add(id)) return
        // At most 16 jobs run at once.
        if (seenIds.size > 10_000 || activeJobs.size >= 16) return failure(id, "BUSY")
        // Picks are not tracked in `activeJobs`. Their reply has to arrive later through `result`
        // or `failure`.
        if (method == "pick") {
            pick(id, params.stringValue("source") ?: "")
            return
        }
        // A lazy start lets the job be stored in `activeJobs` before it runs. With
        // `Main.immediate`, an eager job could reach its `finally` and remove itself before
        // insertion, leaving a stale entry.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // A CancellationException is rethrown rather than reported as REQUEST_FAILED. An
            // IllegalArgumentException, including UNSUPPORTED, becomes INVALID_REQUEST.
            try {
                val data = when (method) {
                    "upload" -> transfer.upload(id, params)
                    "getAIConsent", "allowAIConsent" -> {
                        val preferences = Preferences.global
                        // "allowAIConsent" stores true and then reads it back, so it always
                        // answers true. "getAIConsent" answers false until consent is given.
                        if (method == "allowAIConsent") preferences.putBoolean("fennevan.ai.providerConsent.v1", true)
                        JsonPrimitive(preferences.getBoolean("fennevan.ai.providerConsent.v1", false))
                    }
                    "release" -> {
                        materials.release(params)
                        com.google.gson.JsonObject()
                    }
                    "previewDiagnostics" -> {
                        StudySetUploadDiagnostics.preview(params)?.let { LogUtils.debugInfo("StudySetUpload", it) }
                        com.google.gson.JsonObject()
                    }
                    else -> throw IllegalArgumentException("UNSUPPORTED")
                }
                // A request cancelled while suspended sends no result.
                ensureActive(); result(id, data)
            } catch (error: CancellationException) { throw error }
            catch (error: Exception) { failure(id, if (error is IllegalArgumentException) "INVALID_REQUEST" else "REQUEST_FAILED") }
            finally { activeJobs.remove(id); transfer.releaseCall(id) }
        }
        activeJobs[id] = job; job.start()
    }

    fun result(id: String, data: JsonElement) = dispatchEvent(id, "result", data)

    fun failure(id: String, code: String) = dispatchEvent(id, "error", JsonPrimitive(code))

    private fun dispatchEvent(id: String, field: String, value: JsonElement) {
        if (closed || !model.validSession()) return
        val detail = JsonObject().apply {
            addProperty("v", 1)
            addProperty("id", id)
            add(field, value)
        }
        // The detail object's JSON text is embedded directly as a JavaScript object literal.
        send("window.dispatchEvent(new CustomEvent('fennevan:study-native',{detail:$detail}));")
    }

    /**
     * Returns null for a missing field or for non-string values such as numbers.
     */
    private fun JsonObject.stringValue(name: String): String? =
        this[name]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
}
