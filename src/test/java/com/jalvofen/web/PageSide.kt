package com.jalvofen.web

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.jalvofen.panda.app.web.AppBusinessHttpBridge
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.waitFor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * The page's side of the web bridges under Robolectric, where WebView runs no script: the WebView
 * reports message listeners and document-start scripts as supported, keeps what the native side
 * registers and evaluates, and lets a test post the messages a page would post. Use with
 * `@Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class],
 * instrumentedPackages = ["androidx.webkit"])`.
 */
object PageSide {
    private val listeners = mutableMapOf<Pair<WebView, String>, Pair<Set<String>, WebViewCompat.WebMessageListener>>()
    private val documentScripts = mutableMapOf<WebView, MutableList<String>>()

    @Implements(WebViewFeature::class)
    class Features {
        companion object {
            @JvmStatic
            @Implementation
            fun isFeatureSupported(feature: String) =
                feature == WebViewFeature.WEB_MESSAGE_LISTENER || feature == WebViewFeature.DOCUMENT_START_SCRIPT
        }
    }

    @Implements(WebViewCompat::class)
    class Compat {
        companion object {
            @JvmStatic
            @Implementation
            fun addWebMessageListener(view: WebView, name: String, origins: Set<String>, listener: WebViewCompat.WebMessageListener) {
                listeners[view to name] = origins to listener
            }

            @JvmStatic
            @Implementation
            fun removeWebMessageListener(view: WebView, name: String) {
                listeners.remove(view to name)
            }

            @JvmStatic
            @Implementation
            fun addDocumentStartJavaScript(view: WebView, script: String, origins: Set<String>): ScriptHandler {
                val scripts = documentScripts.getOrPut(view) { mutableListOf() }
                scripts += script
                return ScriptHandler { scripts.remove(script) }
            }
        }
    }

    /** Keeps every script the native side evaluates, not only the last. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        val evaluated = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            evaluated += script
            super.evaluateJavascript(script, callback)
        }
    }

    /** Posts [message] from the page's main frame at [origin] to the listener named [name]. */
    fun post(view: WebView, name: String, origin: String, message: String) {
        val (_, listener) = checkNotNull(listeners[view to name]) { "no listener $name" }
        listener.onPostMessage(view, WebMessageCompat(message), Uri.parse(origin), true, object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) = Unit
            override fun postMessage(message: ByteArray) = Unit
        })
    }

    fun hasListener(view: WebView, name: String) = (view to name) in listeners

    /** The payloads the native side passed to the page's resolver [handler], in order. */
    fun resolved(view: WebView, handler: String): List<com.google.gson.JsonObject> {
        val call = "window.__nativeBridgeResolvers.$handler("
        return (org.robolectric.shadow.api.Shadow.extract<Page>(view)).evaluated.filter { call in it }.map {
            com.google.gson.JsonParser.parseString(it.substringAfter(call).substringBeforeLast(");")).asJsonObject
        }
    }

    /**
     * Sends [method] [url] as the page's fetch through the business bridge of the document now on
     * [view] (request #[request]) and returns the answer's data: status, headers and body.
     */
    fun fetch(view: WebView, request: String, method: String, url: String): com.google.gson.JsonObject {
        val nonce = Regex("__FENNEVAN_HTTP_DOCUMENT__=\"([^\"]+)\"").find(documentScripts(view).joinToString())!!.groupValues[1]
        post(view, AppBusinessHttpBridge.CHANNEL, LocalH5Assets.ORIGIN, com.google.gson.JsonObject().apply {
            addProperty("nonce", nonce); addProperty("page", view.url)
            add("message", com.google.gson.JsonObject().apply {
                addProperty("type", "request"); addProperty("requestId", request); addProperty("operation", "http.request")
                add("payload", com.google.gson.JsonObject().apply { addProperty("url", url); addProperty("method", method) })
            })
        }.toString())
        var reply: com.google.gson.JsonObject? = null
        waitFor { reply = resolved(view, AppBusinessHttpBridge.HANDLER).firstOrNull { it["requestId"].asString == request }; reply != null }
        return reply!!["data"].asJsonObject
    }

    /** The document-start scripts installed now on [view]. */
    fun documentScripts(view: WebView): List<String> = documentScripts[view].orEmpty()
}
