/*
 * Connects a WebView page to a bridge runtime through a web message listener restricted to one
 * https origin. Incoming string messages from the main frame reach onMessage only while the
 * listener's origin, the engine's current URL and canReceive all agree. Outgoing scripts run
 * through evaluateJavascript only while the mounter is not disposed, canSend holds and the page is
 * on that origin. A document-start script is registered where the WebView supports it, and
 * injectDocumentScript evaluates a guarded copy on demand. mount must run on the main thread, and
 * dispose shuts everything down permanently.
 */
package com.jalvofen.web.page

import android.os.Handler
import android.os.Looper
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.jalvofen.web.bridge.BridgeCancellation
import com.jalvofen.web.bridge.BridgeRuntime
import com.jalvofen.web.engine.WebEngine
import java.net.URI
import androidx.webkit.ScriptHandler

internal class MessageBridgeMounter(
    private val engine: WebEngine,
    private val trustedOrigin: String,
    private val objectName: String,
    private val canReceive: () -> Boolean,
    private val canSend: () -> Boolean,
    private val onMessage: (String?, BridgeRuntime) -> Unit,
) : BridgeMounter {
    private var mounted = false
    private var disposed = false
    private var documentScriptHandler: ScriptHandler? = null
    private var documentScript: String? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The transport throws IllegalStateException from check when sending is not allowed. The
     * scheduler posts to the main looper and returns a cancellation that removes that runnable.
     */
    override val runtime = BridgeRuntime(
        transport = { script ->
            check(!disposed && canSend() && sameOrigin(engine.url, trustedOrigin)) { "Web bridge unavailable" }
            engine.evaluateJavascript(script, null)
        },
        scheduler = { delay, action ->
            val runnable = Runnable(action)
            handler.postDelayed(runnable, delay)
            BridgeCancellation { handler.removeCallbacks(runnable) }
        },
    )

    override fun mount(): Boolean {
        // After a successful mount, later calls return true without registering again. A failed
        // attempt leaves mounted false, so a later call retries.
        check(Looper.myLooper() == Looper.getMainLooper())
        if (disposed) return false
        if (mounted) return true
        val webView = engine.androidWebView ?: return false
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) return false
        mounted = runCatching {
            // Besides the listener's allowed origins, each message must come from this WebView's
            // main frame as a string, and both its origin and the engine's current URL must match
            // the trusted origin.
            WebViewCompat.addWebMessageListener(webView, objectName, setOf(trustedOrigin)) { source, message, origin, isMainFrame, _ ->
                if (!disposed && source == webView && isMainFrame && message.type == WebMessageCompat.TYPE_STRING &&
                    sameOrigin(origin.toString(), trustedOrigin) && sameOrigin(engine.url, trustedOrigin) && canReceive()
                ) {
                    onMessage(message.data, runtime)
                }
            }
        }.isSuccess
        return mounted
    }

    override fun replaceDocumentScript(script: String?): Boolean {
        if (disposed) return false
        // The previous handler is removed first, so at most one document-start script stays
        // registered. The script is stored even when there is no WebView or no feature support, so
        // that injectDocumentScript can still use it.
        documentScriptHandler?.remove()
        documentScriptHandler = null
        documentScript = script
        if (script == null) return true
        val webView = engine.androidWebView ?: return true
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) return true
        documentScriptHandler = runCatching {
            WebViewCompat.addDocumentStartJavaScript(webView, script, setOf(trustedOrigin))
        }.getOrNull()
        // Returns true even when registration threw, leaving the handler null.
        return true
    }

    override fun injectDocumentScript(url: String?) {
        if (disposed) return
        val script = fallbackScript(
            script = documentScript,
            callbackUrl = url,
            currentUrl = engine.url,
            origin = trustedOrigin,
            allowed = canReceive(),
        ) ?: return
        engine.evaluateJavascript(script, null)
    }

    override fun dispose() {
        if (disposed) return
        // Setting disposed first makes the transport, the listener callback and the other methods
        // refuse work. The listener is removed only if mount had succeeded.
        disposed = true
        runtime.dispose()
        handler.removeCallbacksAndMessages(null)
        documentScriptHandler?.remove()
        documentScriptHandler = null
        documentScript = null
        if (mounted) {
            engine.androidWebView?.let { webView ->
                runCatching { WebViewCompat.removeWebMessageListener(webView, objectName) }
            }
        }
        mounted = false
    }

    companion object {
        // Wraps the script so it only runs in the top frame of the trusted origin.
        internal fun fallbackScript(
            script: String?,
            callbackUrl: String?,
            currentUrl: String?,
            origin: String,
            allowed: Boolean,
        ): String? {
            if (script == null || !allowed ||
                !sameOrigin(callbackUrl, origin) || !sameOrigin(currentUrl, origin)) return null
            val expectedOrigin = origin.toCharArray().joinToString("") { char -> "\\u%04x".format(char.code) }
            return "(function () { if (window.top !== window || window.location.origin !== " +
                "new URL(\"$expectedOrigin\").origin) { return; }\n$script\n})();"
        }

        /**
         * Captures the scheme and authority of an https URL, stopping at the first slash, question
         * mark or hash.
         */
        private val originPattern = Regex("^https://[^/?#]+", RegexOption.IGNORE_CASE)

        internal fun sameOrigin(url: String?, origin: String): Boolean {
            // A null or non-https URL returns false before parsing, and any URI parse failure also
            // yields false.
            return runCatching {
                if (url == null) return false
                val first = URI(originPattern.find(url)?.value ?: return false)
                val second = URI(originPattern.find(origin)?.value ?: return false)
                // Hosts compare case-insensitively, user info is rejected, and a missing port
                // counts as 443, so an explicit port of 443 matches an omitted port while 8443
                // does not.
                first.scheme.equals("https", true) && second.scheme.equals("https", true) &&
                    first.host?.equals(second.host, true) == true &&
                    first.userInfo == null && second.userInfo == null &&
                    first.port in -1..65535 && second.port in -1..65535 &&
                    (if (first.port == -1) 443 else first.port) == (if (second.port == -1) 443 else second.port)
            }.getOrDefault(false)
        }
    }
}
