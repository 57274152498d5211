/*
 * Runs JSON bridge requests as HTTP calls and replies through the send callback. accept checks the
 * id, handles cancellation, enforces limits and passes the operation to a CapabilityRegistry,
 * whose handlers return lazily started coroutine jobs. Each job is stored in jobs before it
 * starts, so the job's own finally block can remove it. A job builds the request through the
 * transport and lets before answer it; otherwise it executes the request, streaming parts as
 * progress replies. close cancels every job and stops all later sends, which also require
 * identity.current().
 */
package com.jalvofen.web.enhance.business

import com.google.gson.JsonObject
import com.jalvofen.web.bridge.CapabilityRegistry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

internal class BusinessHttpCapability(
    private val scope: CoroutineScope,
    private val transport: BusinessHttpTransport,
    private val identity: BusinessHttpIdentity,
    private val send: (JsonObject) -> Unit,
    private val before: suspend (Request) -> BusinessHttpResponse? = { null },
    private val after: suspend (Request, BusinessHttpResponse) -> Unit = { _, _ -> },
) {
    private val registry = CapabilityRegistry<Pair<String, JsonObject>, Job>().apply {
        register("http.request", ::startRequest)
        register("http.stream", ::startStream)
    }
    // requestIds is never pruned, so each id is accepted only once for the object's lifetime, and
    // jobs holds only in-flight requests.
    private val jobs = LinkedHashMap<String, Job>(); private val requestIds = linkedSetOf<String>(); private var closed = false

    private fun startRequest(item: Pair<String, JsonObject>) = launchJob(item.first, item.second, false)
    private fun startStream(item: Pair<String, JsonObject>) = launchJob(item.first, item.second, true)

    fun accept(message: JsonObject) {
        if (closed || !identity.current()) return
        // A missing id, or one outside the allowed pattern, is dropped without any reply.
        val id = message.getStringOrNull("requestId")?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,120}")) } ?: return
        // Cancelling an id that already finished, or was never started, does nothing.
        if (message.getStringOrNull("type") == "cancelRequest") { jobs.remove(id)?.cancel(); return }
        if (message.getStringOrNull("type") != "request" || id in requestIds) return
        // With 16 jobs running, a 17th request gets BUSY; its id is not recorded, so the same id
        // can be sent again later.
        if (requestIds.size >= 4096 || jobs.size >= 16) return sendError(id, "BUSY")
        // The id is recorded before the operation is read, so a request without an operation still
        // uses up its id.
        requestIds.add(id)
        val operation = message.getStringOrNull("operation") ?: return
        val payload = message.get("payload")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        val job = registry.dispatch(operation, id to payload) ?: return sendError(id, "UNSUPPORTED_OPERATION")
        jobs[id] = job; job.start()
    }

    fun close() { closed = true; jobs.values.toList().forEach(Job::cancel); jobs.clear() }
    private fun sendResponse(id: String, data: JsonObject, progress: Boolean) {
        if (!closed && identity.current()) send(JsonObject().apply { addProperty("requestId", id); addProperty("success", true); add("data", data); if (progress) addProperty("progress", true) })
    }
    private fun sendError(id: String, code: String) {
        if (!closed && identity.current()) send(JsonObject().apply { addProperty("requestId", id); addProperty("success", false); add("error", JsonObject().apply { addProperty("code", code); addProperty("message", code) }) })
    }
    private fun BusinessHttpResponse.toJson() = JsonObject().apply { addProperty("status", status); addProperty("body", body); add("headers", JsonObject().also { obj -> headers.forEach { (name, value) -> obj.addProperty(name, value) } }) }

    // A lazy start keeps the job from running before accept stores it in jobs.
    private fun launchJob(id: String, payload: JsonObject, streaming: Boolean) = scope.launch(start = CoroutineStart.LAZY) {
        try {
            // Every header value must be a JSON string; anything else rejects the request.
            val headers = (payload.get("headers")?.takeIf { it.isJsonObject }?.asJsonObject)
                ?.entrySet()
                ?.associate { (key, value) -> key to requireNotNull(value.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString) }
                ?: emptyMap()
            // A missing url makes requireNotNull throw IllegalArgumentException, which is reported
            // as INVALID_REQUEST; the method defaults to GET.
            val request = transport.request(BusinessHttpRequest(requireNotNull(payload.getStringOrNull("url")), payload.getStringOrNull("method") ?: "GET", headers, payload.getStringOrNull("body")), identity)
            // A non-null result from before skips the network call, but after and the final reply
            // still run.
            val response = before(request) ?: transport.execute(request, streaming) { part ->
                withContext(Dispatchers.Main.immediate) { sendResponse(id, part.toJson(), true) }
            }
            // If the job was cancelled during execute, ensureActive throws here, so no final reply
            // is sent.
            ensureActive(); if (!closed && identity.current()) after(request, response)
            sendResponse(id, response.toJson(), false)
        } catch (e: CancellationException) { throw e } catch (e: Exception) {
            sendError(id, when (e) { is BusinessHttpAuthException -> e.code; is IllegalArgumentException -> "INVALID_REQUEST"; else -> "NETWORK_ERROR" })
        } finally { jobs.remove(id) }
    }
    // Values that are not JSON strings are treated as absent.
    private fun JsonObject.getStringOrNull(key: String) = get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString
}
