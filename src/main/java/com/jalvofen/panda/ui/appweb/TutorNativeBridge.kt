/*
 * Builds JavaScript strings for native code to inject into the web page. script installs a frozen
 * window.AiTutor in the top frame only; it forwards page messages as tutorVoice calls through
 * pocHybridCall, tagged with the document nonce. The other functions build event-dispatch scripts
 * whose detail objects are serialized with Gson, so the values appear as JSON literals.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.Gson
import com.google.gson.JsonObject

internal object TutorNativeBridge {
    /**
     * postMessage throws bridge_not_ready until __fennevanBridgeNonce is set, and JSON.parse
     * throws if raw is not valid JSON.
     */
    val script = """if (window.top === window) {
  window.AiTutor = Object.freeze({ postMessage: function (raw) {
    var body = JSON.parse(raw);
    if (!window.__fennevanBridgeNonce) throw new Error('bridge_not_ready');
    window.pocHybridCall.postMessage(JSON.stringify({
      channel: 'pocHybridCall', documentNonce: window.__fennevanBridgeNonce,
      body: { method: 'tutorVoice', params: body }
    }));
  }});
}"""

    fun backScript(requestId: String): String {
        val detail = JsonObject().apply { addProperty("requestId", requestId) }
        return "window.dispatchEvent(new CustomEvent('fennevan:back', {detail:${Gson().toJson(detail)}}));"
    }

    fun membershipReadyScript(requestId: String, source: String): String =
        paymentScript(requestId, source, "purchased")

    fun paymentScript(
        requestId: String,
        source: String,
        result: String,
        errorCode: String? = null,
    ): String {
        // errorCode reaches only replyScript; the broadcast event carries just source and result.
        val detail = JsonObject().apply {
            addProperty("source", source)
            addProperty("result", result)
        }
        // Sends the reply for requestId first, then broadcasts the same detail as a
        // fennevan:paywall-result event.
        return AppWebBridge.replyScript(requestId, detail, errorCode) +
            "window.dispatchEvent(new CustomEvent('fennevan:paywall-result', {detail:${Gson().toJson(detail)}}));"
    }
}
