/*
 * Bridges study-set requests to the flashcards backend. api() checks each method and path against
 * StudySetNetworkPolicy, applies the membership gate where it is required, and sends the request
 * on an IO thread. It returns status, content type and body as a JsonObject, or streams
 * event-stream text through progress. Successful presign responses fill fileUrls, and upload()
 * will only PUT a local file to a URL found there, returning the paired fileUrl. Each in-flight
 * Call is kept in calls under its caller id so cancel, releaseCall and close can reach it; close
 * also cancels the scope and clears shared state.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Context
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.AppBusinessNetwork
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.ui.examprep.ExamPrepMaterials
import com.jalvofen.web.enhance.business.BusinessHttpAuthException
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okio.BufferedSink

class StudySetTransfer(
    context: Context,
    private val model: StudySetViewModel,
    private val progress: (String, JsonObject) -> Unit,
) {
    /**
     * Resolves upload handles to a file and MIME type; closed by close().
     */
    internal val materials = ExamPrepMaterials(context, true)
    /**
     * Used only to post upload progress; SupervisorJob keeps one failed launch from cancelling the
     * others, and close() cancels it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Keyed by caller id; storing a second call under the same id replaces the entry without
     * cancelling the first.
     */
    private val calls = ConcurrentHashMap<String, Call>()
    /**
     * Maps each presigned upload URL to its granted file URL; filled only by storeUploadUrls and
     * read by upload().
     */
    private val fileUrls = ConcurrentHashMap<String, String>()
    /**
     * Numbers upload attempts in log lines, starting at 1.
     */
    private val attemptCounter = AtomicInteger()
    private val client = AppBusinessNetwork.client
    /**
     * Volatile so the upload body, writing on an OkHttp thread, sees close() made from another
     * thread.
     */
    @Volatile
    private var closed = false
    /**
     * Reads path, method, optional body and timezone from params; beforeSend runs on the IO thread
     * after the last session check, just before the call is created.
     */
    suspend fun api(id: String, params: JsonObject, beforeSend: () -> Unit = {}): JsonObject {
        val path = params.stringField("path") ?: error("path")
        val method = params.stringField("method") ?: error("method")
        // A disallowed method/path pair throws IllegalArgumentException before any network or
        // membership work.
        require(StudySetNetworkPolicy.allowed(method, path))
        val membershipRequired = StudySetNetworkPolicy.requiresMembership(method, path)
        // After the suspending refresh, ensureActive stops a cancelled caller and check fails if
        // the session ended meanwhile; an inactive membership yields a synthetic 403 shaped like a
        // server reply.
        if (membershipRequired && !model.canBypassStudySetMembership(method, path)) {
            val active = model.refreshMembership(true)
            currentCoroutineContext().ensureActive()
            check(model.validSession())
            if (!active) return JsonObject().apply {
                addProperty("status", 403)
                addProperty("contentType", "application/json")
                addProperty("body", "{\"code\":403,\"message\":\"Membership required\"}")
            }
        }
        // Classifies the query-free path for logging only: fixed paths first, then any membership
        // path is content_generate, else a GET to /v6/decks/42?x=1 becomes deck_detail while
        // /v6/decks/abc gets null.
        val diagnosticOperation = when (path.substringBefore('?')) {
            "/v2/cards" -> "cards"; "/v1/upload/batch-presigned-url" -> "upload_presign"
            "/v1/resources/extensions" -> "resource_status"; "/v5/decks" -> "deck_create"
            "/v5/quizzes" -> "quiz_create"
            else -> if (membershipRequired) "content_generate"
                else if (method == "GET" && Regex("/v6/decks/[0-9]+").matches(path.substringBefore('?'))) "deck_detail" else null
        }
        diagnosticOperation?.let { LogUtils.debugInfo("StudySetRequest", "operation=$it stage=auth") }
        if (model.token(false) == null) throw StudySetCreationError("UNAUTHORIZED", true)
        val base = AppUrlConfig.FLASHCARDS_API_URL.trimEnd('/')
        // Caps the body at 200 × 1024 = 204800 UTF-16 chars; a longer body throws before the
        // request is built.
        val body = params.stringField("body"); require(body == null || body.length <= 200 * 1024)
        val request = Request.Builder()
            .url("$base$path")
            .tag(BusinessHttpIdentity::class.java, BusinessHttpIdentity(model.uid) { model.validSession() })
            .method(method, if (method in setOf("POST", "PUT", "PATCH")) (body ?: "{}").toRequestBody("application/json".toMediaType()) else null)
        // The header is sent only for 1–80 chars of the allowed set; "America/New_York" passes, a
        // value with a space is silently dropped.
        params.stringField("timezone")?.takeIf { it.matches(Regex("[A-Za-z0-9_+:/.-]{1,80}")) }?.let { request.header("Fennevan-Timezone", it) }
        return withContext(Dispatchers.IO) {
            // Checks repeat after the thread switch because the session or caller may have ended
            // while waiting.
            currentCoroutineContext().ensureActive(); check(model.validSession()); beforeSend()
            val qaInterceptor = StudySetQaFaults.interceptorFor(method, path, model.uid)
            // newBuilder() shares the base client's pool; the extra interceptor applies only when
            // StudySetQaFaults supplies one.
            val call = (if (qaInterceptor == null) client else client.newBuilder().addInterceptor(qaInterceptor).build()).newCall(request.build())
            // Registered before execute so cancel(id) can abort a blocked call; the 10-minute
            // limit covers the whole call. The entry stays until releaseCall, cancel or cancelAll.
            calls[id] = call; call.timeout().timeout(10, TimeUnit.MINUTES)
            diagnosticOperation?.let { LogUtils.debugInfo("StudySetRequest", "operation=$it stage=send") }
            // An auth failure from the business layer becomes UNAUTHORIZED; use closes the
            // response on every exit.
            try { FirebasePerfOkHttpClient.execute(call) } catch (e: BusinessHttpAuthException) { throw StudySetCreationError("UNAUTHORIZED", true) }.use { response ->
                val responseBody = checkNotNull(response.body)
                val type = response.header("Content-Type").orEmpty()
                // Only successful event streams take this branch; error statuses fall through and
                // are returned as a normal body.
                if (response.isSuccessful && type.contains("text/event-stream")) {
                    withContext(Dispatchers.Main) {
                        progress(id, JsonObject().apply { addProperty("status", response.code); addProperty("contentType", type) })
                    }
                    // Each read forwards up to 8192 chars as one text event; chunk edges follow
                    // read sizes, not event boundaries.
                    val buffer = CharArray(8192); var total = 0; val reader = responseBody.charStream()
                    while (true) {
                        currentCoroutineContext().ensureActive(); check(model.validSession())
                        val read = reader.read(buffer); if (read < 0) break
                        // Passing 8 × 1024 × 1024 total chars throws, ending the stream mid-way.
                        total += read; require(total <= 8 * 1024 * 1024)
                        withContext(Dispatchers.Main) { progress(id, JsonObject().apply { addProperty("text", String(buffer, 0, read)) }) }
                    }
                    // An empty object tells the caller the content was delivered through progress.
                    JsonObject()
                } else {
                    // Reads the whole response, capped at 8 MiB of characters.
                    val reader = responseBody.charStream()
                    val textBuilder = StringBuilder()
                    val buffer = CharArray(8192)
                    while (true) {
                        currentCoroutineContext().ensureActive()
                        val read = reader.read(buffer)
                        if (read < 0) break
                        // Checked before appending, so exactly 8 MiB is accepted and anything
                        // beyond throws without being buffered.
                        require(textBuilder.length + read <= 8 * 1024 * 1024)
                        textBuilder.append(buffer, 0, read)
                    }
                    val text = textBuilder.toString()
                    diagnosticOperation?.let { operation ->
                        val value = runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
                        val envelopeCode = runCatching { value?.get("code")?.asInt }.getOrNull()
                        val cardCount = runCatching {
                            value?.getAsJsonObject("data")?.getAsJsonArray("cards")?.size()
                        }.getOrNull()
                        LogUtils.debugInfo(
                            "StudySetRequest",
                            "operation=$operation stage=response http=${response.code} code=$envelopeCode cards=$cardCount"
                        )
                        if (operation == "deck_detail") {
                            LogUtils.debugInfo(
                                "StudySetRequest",
                                "operation=deck_detail stage=generation ${StudySetGenerationDiagnostics.summary(value?.get("data"))}"
                            )
                        }
                        if (operation == "resource_status") {
                            LogUtils.debugInfo(
                                "StudySetRequest",
                                "operation=resource_status stage=generation ${StudySetGenerationDiagnostics.extensions(value?.get("data"))}"
                            )
                        }
                    }
                    // Compares the full path, so a presign path with a query string stores
                    // nothing.
                    if (path == "/v1/upload/batch-presigned-url" && response.isSuccessful) storeUploadUrls(text)
                    // Non-2xx responses are returned with their status rather than thrown.
                    JsonObject().apply { addProperty("status", response.code); addProperty("contentType", type); addProperty("body", text) }
                }
            }
        }
    }

    /**
     * Captures presign grants from POSTs sent through the other HTTP route; the URL minus query
     * must equal base plus the presign path and the status must be 2xx.
     */
    fun afterHttp(request: Request, response: BusinessHttpResponse) {
        if (model.validSession() && request.method == "POST") {
            val status = response.status
            if (status in 200..299 && request.url.toString().substringBefore('?') ==
                AppUrlConfig.FLASHCARDS_API_URL.trimEnd('/') + "/v1/upload/batch-presigned-url") {
                storeUploadUrls(response.body)
            }
        }
    }

    /**
     * Returning null lets the request proceed; only membership-required requests to the base's
     * scheme, host and port can get the synthetic 403.
     */
    suspend fun beforeHttp(request: Request): BusinessHttpResponse? {
        val base = AppUrlConfig.FLASHCARDS_API_URL.toHttpUrl()
        if (request.url.scheme != base.scheme || request.url.host != base.host ||
            request.url.port != base.port ||
            !StudySetNetworkPolicy.requiresMembership(request.method, request.url.encodedPath)) return null
        if (model.canBypassStudySetMembership(request.method, request.url.encodedPath)) return null
        val active = model.refreshMembership(true); currentCoroutineContext().ensureActive(); check(model.validSession())
        return if (!active) BusinessHttpResponse(403, mapOf("content-type" to "application/json"),
            "{\"code\":403,\"message\":\"Membership required\"}") else null
    }

    /**
     * Expects uploadUrl and handle; the URL must already be granted by a presign response or the
     * call fails before any I/O.
     */
    suspend fun upload(id: String, params: JsonObject): JsonObject {
        // Timing-only identity: never includes URL, media handle, or server-issued object path.
        val attempt = attemptCounter.incrementAndGet()
        // Updated from the IO thread and the body writer so the catch block logs the stage
        // reached.
        var stage = "prepare"
        var responseStatus: Int? = null
        LogUtils.debugInfo(
            "StudySetUpload",
            "attempt=$attempt operation=put stage=prepare"
        )
        try {
            val url = params.stringField("uploadUrl") ?: error("url")
            val grant = fileUrls[url] ?: error("grant")
            val handle = params.stringField("handle") ?: error("handle")
            val (file, mimeType) = materials.uploadFile(handle)
            return withContext(Dispatchers.IO) {
                stage = "write"
                LogUtils.debugInfo("StudySetUpload", "attempt=$attempt operation=put stage=send")
                val body = object : RequestBody() {
                    override fun contentType() = mimeType.toMediaType(); override fun contentLength() = file.length()
                    override fun writeTo(sink: BufferedSink) {
                        var lastProgress = 0L; var loaded = 0L
                        file.inputStream().use { input ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                // Checked every 64 KiB chunk so close() or a lost session aborts a
                                // running upload with IllegalStateException.
                                check(!closed && model.validSession()); val read = input.read(buffer); if (read < 0) break
                                sink.write(buffer, 0, read); loaded += read
                                val now = System.currentTimeMillis()
                                // Copied so the launched coroutine reports the count at this
                                // moment rather than a later value.
                                val sent = loaded
                                // Throttles to one event per 150 ms plus a final one; a fast 1 MiB
                                // upload in 16 chunks reports the first chunk (lastProgress starts
                                // at 0) and the last.
                                if (now - lastProgress > 150 || loaded == file.length())
                                    scope.launch { progress(id, JsonObject().apply { addProperty("loaded", sent); addProperty("total", file.length()) }) }
                                    .also { lastProgress = now }
                            }
                        }
                        stage = "await_response"
                        LogUtils.debugInfo("StudySetUpload", "attempt=$attempt operation=put stage=bytes_written")
                    }
                }
                // Sent directly to the granted URL rather than the API base.
                val call = client.newCall(Request.Builder().url(url).put(body)
                    .tag(BusinessHttpIdentity::class.java, BusinessHttpIdentity(model.uid) { model.validSession() }).build())
                calls[id] = call; call.timeout().timeout(10, TimeUnit.MINUTES)
                val response = FirebasePerfOkHttpClient.execute(call)
                response.use {
                    responseStatus = it.code
                    stage = "response"
                    LogUtils.debugInfo(
                        "StudySetUpload",
                        "attempt=$attempt operation=put stage=response http=${it.code}"
                    )
                    if (!it.isSuccessful) LogUtils.debugInfo(
                        "StudySetUpload",
                        "attempt=$attempt operation=put stage=rejected " +
                            "http=${it.code} code=${
                                runCatching {
                                    StudySetUploadDiagnostics.storageCode(it.peekBody(4096).string())
                                }.getOrDefault("UNKNOWN")
                            }"
                    )
                    // A rejected upload throws here and is logged again in the catch block.
                    check(it.isSuccessful)
                }
                JsonObject().apply { addProperty("fileUrl", grant) }
            }
        } catch (error: Exception) {
            // Treats the failure as cancellation if the coroutine stopped, close() ran, or the
            // session ended; HTTP_REJECTED is only for a received non-2xx status when not
            // cancelled.
            val cancelled = !currentCoroutineContext().isActive || closed || !model.validSession()
            val code = responseStatus?.takeIf { !cancelled && it !in 200..299 }?.let {
                "HTTP_REJECTED"
            } ?: StudySetUploadDiagnostics.failure(error, cancelled)
            LogUtils.debugInfo(
                "StudySetUpload",
                "attempt=$attempt operation=put stage=$stage outcome=error http=$responseStatus code=$code"
            )
            // The original exception is rethrown after logging.
            throw error
        }
    }

    fun cancel(id: String) { calls.remove(id)?.cancel() }
    fun cancelAll() { calls.values.forEach(Call::cancel); calls.clear() }
    /**
     * Marks closed first so running upload writers stop, then cancels calls and progress launches
     * before clearing grants and materials.
     */
    fun close() { closed = true; cancelAll(); scope.cancel(); fileUrls.clear(); materials.close() }
    /**
     * Forgets a finished call without cancelling it.
     */
    fun releaseCall(id: String) { calls.remove(id) }

    private fun storeUploadUrls(body: String) {
        // Expects data.urls as an array; any other shape stores nothing.
        val urls = runCatching { JsonParser.parseString(body).asJsonObject.getAsJsonObject("data").getAsJsonArray("urls") }.getOrNull() ?: return
        urls.forEach {
            val item = it.asJsonObject
            val upload = item.stringField("uploadUrl") ?: return@forEach
            val grant = item.stringField("fileUrl") ?: return@forEach
            // Items missing either string are skipped, policy-rejected URLs are not stored, and a
            // repeated upload URL overwrites its earlier grant.
            if (StudySetNetworkPolicy.uploadUrl(upload)) fileUrls[upload] = grant
        }
    }
    /**
     * Only JSON string primitives count; a number or object gives null.
     */
    private fun JsonObject.stringField(name: String) = get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
}
