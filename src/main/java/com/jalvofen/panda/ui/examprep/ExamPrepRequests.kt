/*
 * Handles bridge messages from a web page that ask to upload exam-prep material or release
 * materials. Each accepted request runs as a coroutine job keyed by its requestId, and results go
 * back through `send` as a resolver script. accept validates, deduplicates and limits requests,
 * then runs either materials.release or an upload through execute under a 60 s timeout. execute
 * streams the body from materials with progress messages and cancels the HTTP call when its
 * coroutine is cancelled. The jobs map and closed flag are shared with close, which cancels every
 * running job; reply drops output once closed or when current() is false.
 */
package com.jalvofen.panda.ui.examprep

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.web.WebkitBridgeScripts
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

internal class ExamPrepRequests(
    private val scope: CoroutineScope,
    private val client: OkHttpClient,
    private val solvingBase: String,
    private val uid: String,
    private val current: () -> Boolean,
    private val send: (String) -> Unit,
    private val materials: ExamPrepMaterials
) {
    companion object {
        const val HANDLER = "FennevanEPRequests"
    }

    /**
     * In-flight jobs by requestId. An entry leaves when its job finishes, on cancelRequest, or on
     * close.
     */
    private val jobs = LinkedHashMap<String, Job>()
    /**
     * Ids are never removed, so once 4096 have been accepted, every later request gets BUSY for
     * the life of this object.
     */
    private val seenIds = mutableSetOf<String>()
    private var closed = false

    fun accept(message: JsonObject) {
        val id = runCatching { message.get("requestId").asString }.getOrNull() ?: return
        // The id must be 1 to 120 letters, digits, underscores or hyphens. Messages failing this
        // or arriving after close are dropped with no reply.
        if (!id.matches(Regex("[A-Za-z0-9_-]{1,120}")) || closed || !current()) return
        // cancelRequest bypasses seenIds, so cancelling an unknown or finished id does nothing.
        if (message.get("type")?.asString == "cancelRequest") {
            jobs.remove(id)?.cancel()
            return
        }
        // A repeated id is ignored without a reply, so one request never runs twice.
        if (message.get("type")?.asString != "request" || id in seenIds) return
        if (seenIds.size >= 4096 || jobs.size >= 16) {
            reply(WebkitBridgeScripts.failure(id, "BUSY", "Too many requests"))
            return
        }
        // The id is marked seen only after the busy check, so a BUSY id can be retried. An
        // unsupported operation still uses up its id.
        seenIds.add(id)
        val operation = runCatching { message.get("operation").asString }.getOrNull()
        if (operation !in setOf("uploadMaterial", "releaseMaterials")) {
            reply(
                WebkitBridgeScripts.failure(
                    id,
                    "UNSUPPORTED_OPERATION",
                    "Unsupported material operation"
                )
            )
            return
        }
        // A missing or non-object payload becomes an empty object. An empty object passes the key
        // check in execute.
        val payload = message.get("payload")
            ?.takeIf(JsonElement::isJsonObject)?.asJsonObject
            ?: JsonObject()
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val value = if (operation == "releaseMaterials") {
                    materials.release(payload)
                    JsonNull.INSTANCE
                } else {
                    // Only uploads are time-limited. release runs with no timeout.
                    withTimeout(60_000) {
                        execute(id, payload)
                    }
                }
                reply(WebkitBridgeScripts.success(id, value))
            } catch (_: TimeoutCancellationException) {
                reply(WebkitBridgeScripts.failure(id, "TIMEOUT", "Material upload timed out"))
            } catch (error: CancellationException) {
                // Rethrown so that cancelRequest or close ends the job without a reply.
                throw error
            } catch (error: Exception) {
                // Failure("HTTP_500") gives HTTP_500, a failed require gives INVALID_PAYLOAD, and
                // anything else, including a failed check, gives NETWORK_ERROR. The page only sees
                // a generic message.
                val code = (error as? ExamPrepOperations.Failure)?.code
                    ?: if (error is IllegalArgumentException) "INVALID_PAYLOAD" else "NETWORK_ERROR"
                LogUtils.debugInfo("ExamPrepRequest", "failed operation=$operation code=$code")
                reply(WebkitBridgeScripts.failure(id, code, "Material request failed"))
            } finally {
                jobs.remove(id)
            }
        }
        jobs[id] = job
        job.start()
    }

    private suspend fun execute(id: String, payload: JsonObject): JsonElement {
        check(current() && !closed)
        // Any key other than "handle" throws IllegalArgumentException, which is reported as
        // INVALID_PAYLOAD.
        require(payload.keySet().all { it == "handle" })
        val upload = materials.body(payload)
        val body = object : RequestBody() {
            override fun contentLength(): Long = upload.contentLength()

            override fun contentType(): MediaType? = upload.contentType()

            override fun writeTo(sink: BufferedSink) {
                var sent = 0L
                var lastReport = 0L
                val total = contentLength()
                // The buffered wrapper passes bytes to write in chunks. The flush at the end
                // pushes the last chunk, so the sent == total report can fire.
                val progressSink = object : ForwardingSink(sink) {
                    override fun write(source: Buffer, byteCount: Long) {
                        super.write(source, byteCount)
                        sent += byteCount
                        val now = System.nanoTime()
                        // Report at most every 100 ms, and always once everything is sent.
                        if (sent == total || now - lastReport >= 100_000_000L) {
                            lastReport = now
                            // Snapshot, because sent keeps growing while the main-thread coroutine
                            // waits to run.
                            val loaded = sent
                            scope.launch(Dispatchers.Main) {
                                // Progress is sent only while the job is still registered and
                                // active.
                                if (jobs[id]?.isActive == true) {
                                    reply(
                                        JsonObject().apply {
                                            addProperty("requestId", id)
                                            addProperty("success", true)
                                            addProperty("progress", true)
                                            add(
                                                "data",
                                                JsonObject().apply {
                                                    addProperty("loaded", loaded)
                                                    addProperty("total", total)
                                                }
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                }.buffer()
                upload.writeTo(progressSink)
                progressSink.flush()
            }
        }
        val request = Request.Builder()
            .url("${solvingBase.trimEnd('/')}/common/files/upload")
            .tag(BusinessHttpIdentity::class.java, BusinessHttpIdentity(uid, current))
            .post(body)
            .build()
        val call = client.newCall(request)
        // This limits the whole call, in addition to the coroutine timeout.
        call.timeout().timeout(60, TimeUnit.SECONDS)
        return coroutineScope {
            // UNDISPATCHED arms the finally before the blocking execute starts. A timeout or
            // cancelRequest then cancels the call, which aborts the blocked IO thread.
            val cancellation = launch(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) {
                try {
                    awaitCancellation()
                } finally {
                    call.cancel()
                }
            }
            try {
                withContext(Dispatchers.IO) {
                    FirebasePerfOkHttpClient.execute(call).use { response ->
                        if (!response.isSuccessful) {
                            throw ExamPrepOperations.Failure("HTTP_${response.code}")
                        }
                        val source = checkNotNull(response.body).source()
                        // request returns true only if 20,000,001 bytes can be buffered. A larger
                        // body fails require and gives INVALID_PAYLOAD, while exactly 20,000,000
                        // bytes passes.
                        require(!source.request(20_000_001L))
                        // These re-check cancellation and session state after the download, before
                        // parsing.
                        coroutineContext.ensureActive()
                        check(current() && !closed)
                        ExamPrepOperations.unwrap(
                            source.readUtf8(),
                            false,
                            false
                        )
                    }
                }
            } finally {
                // Without cancelling the watcher, coroutineScope would wait forever on
                // awaitCancellation.
                cancellation.cancel()
                call.cancel()
            }
        }
    }

    private fun reply(body: JsonObject) {
        if (!closed && current()) {
            send(WebkitBridgeScripts.resolverCall(HANDLER, body))
        }
    }

    fun close() {
        // Set first so that replies from jobs being cancelled are suppressed.
        closed = true
        // The copy is needed because each job's finally removes itself from jobs.
        jobs.values.toList().forEach(Job::cancel)
        jobs.clear()
        materials.close()
    }
}
