/*
 * Routes one page's script bridge and native resource interception through a single owner with a
 * disposed flag. A document start resets the bridge runtime and cancels in-flight native requests.
 * Intercepted WebView requests become native requests, and native resources become
 * WebResourceResponse objects.
 */
package com.jalvofen.web.page

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import com.jalvofen.web.bridge.BridgeReadiness
import com.jalvofen.web.network.NativeResourceProxy
import com.jalvofen.web.network.NativeResourceRequest

/**
 * Connects one page's bridge mounter and native resource proxy until disposed.
 */
internal class RemotePageProtocol(
    val bridge: BridgeMounter,
    private val network: NativeResourceProxy,
) {
    /**
     * Once set, this blocks document starts, script configuration and sends, but it does not block
     * intercept.
     */
    private var disposed = false

    fun beginDocument() {
        if (disposed) return
        bridge.runtime.beginDocument()
        // The runtime is reset before native requests are cancelled, so the new document never
        // sees the old document's bridge state.
        network.cancelForNavigation()
    }

    /**
     * This returns false without touching the bridge after dispose. Otherwise it returns whatever
     * the bridge reports for the replacement.
     */
    fun configureDocument(documentStartScript: String?): Boolean =
        !disposed && bridge.replaceDocumentScript(documentStartScript)

    fun send(
        script: String,
        readiness: BridgeReadiness = BridgeReadiness.PAGE,
        coalesceKey: String? = null,
    ): Boolean = !disposed && bridge.runtime.send(script, readiness, coalesceKey)

    /**
     * A null from the proxy means the WebView loads the request itself.
     */
    fun intercept(request: WebResourceRequest): WebResourceResponse? = network
        .intercept(
            NativeResourceRequest(
                url = request.url.toString(),
                method = request.method,
                isMainFrame = request.isForMainFrame,
                headers = request.requestHeaders,
            )
        )?.let { resource ->
            try {
                WebResourceResponse(
                    resource.mimeType,
                    resource.encoding,
                    resource.statusCode,
                    resource.reasonPhrase,
                    resource.headers,
                    resource.body,
                )
            } catch (e: Exception) {
                // If the constructor throws, no response owns the body stream, so it is closed
                // here and null falls back to normal loading.
                resource.body.close()
                null
            }
        }

    fun dispose() {
        if (disposed) return
        disposed = true
        // The finally block closes the network even when bridge disposal throws. The early return
        // makes a second dispose do nothing.
        try { bridge.dispose() } finally { network.close() }
    }
}
