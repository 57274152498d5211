/*
 * Drives BridgeRuntime and BusinessHttpCapability with no WebView and no network, and checks the
 * failure code each pending or rejected request ends with. Timers go into a list instead of
 * running, so a test fires them by hand. Results are gathered in order of arrival, and the exact
 * lists asserted prove that each request fails exactly once.
 */
package com.jalvofen.web

import com.google.gson.JsonObject
import com.jalvofen.web.bridge.BridgeCancellation
import com.jalvofen.web.bridge.BridgeResult
import com.jalvofen.web.bridge.BridgeRuntime
import com.jalvofen.web.enhance.business.BusinessHttpAuthException
import com.jalvofen.web.enhance.business.BusinessHttpCapability
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import com.jalvofen.web.enhance.business.BusinessHttpTransport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test

/** How the page bridge and the business HTTP bridge fail: each error reaches the caller once, with its code. */
class WebBridgeErrorPathsTest {

    /**
     * Scheduled actions wait here until the test fires them; cancelling one removes it, so only
     * live timers run.
     */
    private val timers = mutableListOf<() -> Unit>()
    private val scheduler = { _: Long, action: () -> Unit -> timers += action; BridgeCancellation { timers.remove(action) } }

    @Test
    fun pendingRequestsFailOnTimeoutDocumentChangeAndTransportError() {
        val results = mutableListOf<BridgeResult>()
        val runtime = BridgeRuntime({ }, scheduler)
        runtime.request({ "ask('$it')" }, { results += it })
        // Loops over a copy, since a fired action may cancel and remove timers; this times out the
        // first request.
        timers.toList().forEach { it() }
        runtime.request({ "ask('$it')" }, { results += it })
        // The second request is still pending when the document changes, so it fails with
        // DOCUMENT_CHANGED.
        runtime.beginDocument()

        val broken = BridgeRuntime({ throw IllegalStateException("gone") }, scheduler)
        // Marked ready so the request is sent at once, and the throwing sender turns it into
        // TRANSPORT_ERROR.
        broken.markBridgeReady(); broken.markPageReady()
        broken.request({ "ask('$it')" }, { results += it })

        assertEquals(
            listOf("TIMEOUT", "DOCUMENT_CHANGED", "TRANSPORT_ERROR"),
            results.map { (it as BridgeResult.Failure).code },
        )
    }

    @Test
    fun businessRequestsAnswerWithErrorCodes() {
        val sent = mutableListOf<JsonObject>()
        // Unconfined dispatch runs each request on the calling thread up to its first suspension.
        // The before hook always throws SESSION_EXPIRED.
        val capability = BusinessHttpCapability(
            CoroutineScope(Dispatchers.Unconfined),
            BusinessHttpTransport(OkHttpClient()),
            BusinessHttpIdentity("u1") { true },
            { sent += it },
            before = { throw BusinessHttpAuthException("SESSION_EXPIRED") },
        )
        fun request(id: String, operation: String, payload: JsonObject) = capability.accept(JsonObject().apply {
            addProperty("type", "request"); addProperty("requestId", id); addProperty("operation", operation); add("payload", payload)
        })
        // A missing url fails as INVALID_REQUEST, a valid request meets the failing hook, and an
        // unknown operation is UNSUPPORTED_OPERATION; the assertion shows the answers arrive in
        // request order.
        request("a", "http.request", JsonObject())
        request("b", "http.request", JsonObject().apply { addProperty("url", "https://api.studyhost.example/v1/decks") })
        request("c", "files.delete", JsonObject())

        assertEquals(
            listOf("a" to "INVALID_REQUEST", "b" to "SESSION_EXPIRED", "c" to "UNSUPPORTED_OPERATION"),
            sent.map { it["requestId"].asString to it.getAsJsonObject("error")["code"].asString },
        )
    }
}
