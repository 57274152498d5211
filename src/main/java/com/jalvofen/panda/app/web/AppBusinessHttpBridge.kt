/*
 * Lets a page in the WebView send business HTTP requests through a native capability and receive
 * replies by script. Each document load calls documentScript, which replaces the nonce and
 * capability and returns a shim that wraps page messages with that nonce and the page URL before
 * posting them to CHANNEL. mount registers the listener once, and the listener forwards a message
 * only when the origin, frame, nonce, page URL and caller checks all pass. Replies return through
 * deliverReply, which drops them once a newer document or reset has replaced the nonce.
 */
package com.jalvofen.panda.app.web

import android.webkit.WebView
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.panda.app.network.AppBusinessNetwork
import com.jalvofen.web.enhance.business.BusinessHttpCapability
import com.jalvofen.web.enhance.business.BusinessHttpIdentity
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import com.jalvofen.web.enhance.business.BusinessHttpTransport
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import java.util.UUID

/** Exposes business native-fetch to a trusted WebView page through a per-document capability. */
internal class AppBusinessHttpBridge(
    private val webView: WebView, private val origin: String, private val userId: String,
    private val scope: CoroutineScope, private val currentCheck: () -> Boolean,
    private val trustedPage: (String?) -> Boolean,
    private val beforeRequest: suspend (Request) -> BusinessHttpResponse? = { null },
    private val afterResponse: suspend (Request, BusinessHttpResponse) -> Unit = { _, _ -> }
) {
    // Gates both incoming messages and the capability's identity check; it is true only between
    // mount and dispose.
    private var mounted = false
    private var nonce = ""
    private var capability: BusinessHttpCapability? = null

    fun documentScript(): String {
        reset()
        val issued = UUID.randomUUID().toString()
        nonce = issued
        capability = BusinessHttpCapability(
            scope, BusinessHttpTransport(AppBusinessNetwork.client),
            BusinessHttpIdentity(userId) { mounted && nonce == issued && currentCheck() },
            { reply -> deliverReply(issued, reply) }, beforeRequest, afterResponse
        )
        return """
            if(window.top===window && location.origin===${Gson().toJson(origin)}) {
              window.__FENNEVAN_HTTP_DOCUMENT__=${Gson().toJson(issued)};
              window.__FENNEVAN_HTTP__={version:1};
              window.webkit=window.webkit||{};
              window.webkit.messageHandlers=window.webkit.messageHandlers||{};
              window.webkit.messageHandlers.$HANDLER={postMessage:function(message){
                $CHANNEL.postMessage(JSON.stringify({nonce:${Gson().toJson(issued)},page:location.href,message:message}));
              }};
            }
        """.trimIndent()
    }

    fun mount() {
        // Throws IllegalStateException on a second mount without a dispose in between.
        check(!mounted)
        WebViewCompat.addWebMessageListener(webView, CHANNEL, setOf(origin)) { source, message, sender, isMainFrame, _ ->
            if (!mounted || source !== webView || sender.toString() != origin || !isMainFrame || message.type != WebMessageCompat.TYPE_STRING || !currentCheck() || !trustedPage(webView.url)) return@addWebMessageListener
            // Payloads over 2,097,152 characters, or with null data, are dropped.
            val raw = message.data?.takeIf { it.length <= 2_097_152 } ?: return@addWebMessageListener
            val envelope = runCatching { JsonParser.parseString(raw).asJsonObject }.getOrNull() ?: return@addWebMessageListener
            // runCatching turns non-string fields, which make asString throw, into a rejected
            // envelope.
            val bound = runCatching { envelope["nonce"]?.asString == nonce && envelope["page"]?.asString == webView.url }.getOrDefault(false)
            if (bound) envelope.get("message")?.takeIf { it.isJsonObject }?.asJsonObject?.let { capability?.accept(it) }
        }
        mounted = true
    }

    fun dispose() {
        mounted = false
        reset()
    }

    fun reset() {
        nonce = ""
        capability?.close()
        capability = null
    }

    private fun deliverReply(issued: String, reply: JsonObject) {
        if (nonce != issued || !currentCheck() || !trustedPage(webView.url)) return
        val call = WebkitBridgeScripts.resolverCall(HANDLER, reply)
        // The page-side id check keeps a reply from running in a different document.
        webView.evaluateJavascript("if(window.__FENNEVAN_HTTP_DOCUMENT__===${Gson().toJson(issued)}){$call}", null)
    }

    companion object {
        const val CHANNEL = "FennevanBusinessTransport"
        const val HANDLER = "FennevanBusiness"
    }
}
