/*
 * Hosts a packaged H5 page for one user uid in a WebPageContainer and tears it down once the
 * `current` check stops holding. initialize stores the listeners and ready callback, registers an
 * auth listener and a user-event collector, then starts the container. The container calls back
 * into prepareEngine to set up the web session and into createProtocol to build the
 * PackagedProtocol, which binds those stored callbacks. beginLoad and load act through that
 * protocol, so they depend on createProtocol having run. invalidate and dispose share the disposed
 * flag, so teardown runs at most once.
 */
package com.jalvofen.panda.app.web

import android.content.Context
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.webkit.WebViewFeature
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.ui.appweb.AppWebSessions
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineChromeClient
import com.jalvofen.web.engine.WebEngineSettings
import com.jalvofen.web.enhance.business.BusinessHttpResponse
import com.jalvofen.web.page.WebPageContainer
import com.jalvofen.web.page.WebPageExtension
import com.jalvofen.web.page.WebPageState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.Request

class PackagedH5Page(
    context: Context,
    private val uid: String,
    private val owner: LifecycleOwner,
    private val current: () -> Boolean,
    private val trustedPage: (String?) -> Boolean,
    private val allowedAsset: (String?) -> Boolean,
    scene: String,
    backgroundColor: Int? = null,
    private val headers: Map<String, String> = mapOf("Cache-Control" to "no-store"),
    cacheMode: Int = WebSettings.LOAD_DEFAULT,
    mediaRequiresGesture: Boolean = true,
    private val localResource: (WebResourceRequest) -> WebResourceResponse? = { null },
    private val httpBefore: suspend (Request) -> BusinessHttpResponse? = { null },
    private val httpAfter: suspend (Request, BusinessHttpResponse) -> Unit = { _, _ -> },
    private val onLoaded: () -> Unit,
    private val onError: () -> Unit,
    private val onInvalid: () -> Unit,
    private val onDocumentInvalidated: () -> Unit,
    private val chromeClient: WebEngineChromeClient? = null,
) {
    // Only FAILED is forwarded, to onError; other state changes are ignored here, and onLoaded is
    // handed to the protocol instead.
    private val container = WebPageContainer(
        context = context,
        owner = owner,
        settings = WebEngineSettings(
            debuggingEnabled = AppConstantInfo.isDebug(),
            cacheMode = cacheMode,
            mediaRequiresGesture = mediaRequiresGesture,
            backgroundColor = backgroundColor,
        ),
        monitoring = AppWebRenderHealth.monitoring(scene, LocalH5Assets.ORIGIN, trustedPage),
        prepare = ::prepareEngine,
        extensions = ::createProtocol,
        stateChanged = {
            if (it == WebPageState.FAILED) onError()
        },
    )

    // Any auth state change rechecks current() and invalidates the page when it no longer holds.
    private val authListener = FirebaseAuth.AuthStateListener { handleAuthChanged(it) }
    // Null until the container calls createProtocol; until then load throws from requireNotNull
    // and beginLoad does nothing.
    private var protocol: PackagedProtocol? = null
    // Set by initialize before container.start so that every protocol built later is bound to the
    // same listeners and onReady.
    private var listeners: Map<String, (String) -> Unit> = emptyMap()
    private var onReady = {}
    private var disposed = false
    private var collectJob: Job? = null

    val view get() = container.view
    val engine get() = container.engine
    val documentGeneration get() = container.documentGeneration
    // Needs both a READY container and a visible protocol; false while no protocol exists.
    val loaded get() = container.state == WebPageState.READY && protocol?.isVisible() == true
    val failed get() = container.state == WebPageState.FAILED

    // Returns false with no side effects when the page is not current or the WebView lacks
    // WEB_MESSAGE_LISTENER support.
    fun initialize(listeners: Map<String, (String) -> Unit>, onReady: () -> Unit): Boolean {
        if (!current() || !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) return false
        this.listeners = listeners
        this.onReady = onReady
        FirebaseAuth.getInstance().addAuthStateListener(authListener)
        if (disposed) return false
        collectJob = owner.lifecycleScope.launch {
            // Any user event seen while current() is false invalidates the page; dispose cancels
            // this collection.
            UserManager.userEventFlow.collect { if (!current()) invalidate() }
        }
        container.start()
        // Rechecked after start so a page that was torn down or failed during start reports false.
        return !disposed && !failed
    }

    fun beginLoad() {
        protocol?.beginDocument()
    }

    fun load(url: String, bootstrap: String) {
        val protocol = requireNotNull(protocol)
        // The URL is rewritten by the protocol and the bootstrap injected into the load; check
        // throws IllegalStateException when container.load returns false.
        check(container.load(protocol.toPageUrl(url)) { protocol.injectBootstrap(it, bootstrap) })
    }

    // A protocol built for an engine the container no longer holds sees false here, even while the
    // page itself is current.
    fun isEngineCurrent(engine: WebEngine): Boolean = !disposed && current() && container.engine == engine

    fun setBackgroundColor(color: Int) = container.setBackgroundColor(color)
    fun setVisible(visible: Boolean) = container.setVisible(visible)

    fun retry() = container.retry()
    fun fail() = container.fail()
    // Unlike dispose, also notifies onInvalid, and only the first time.
    fun invalidate() {
        if (disposed) return
        dispose()
        onInvalid()
    }

    fun dispose() {
        if (disposed) return
        disposed = true
        collectJob?.cancel()
        FirebaseAuth.getInstance().removeAuthStateListener(authListener)
        container.dispose()
    }

    private fun handleAuthChanged(auth: FirebaseAuth) {
        if (!current()) invalidate()
    }

    private fun prepareEngine(engine: WebEngine, ready: () -> Unit): Boolean {
        if (!current()) return false
        // `== true` turns a missing Android WebView, or a failed prepare, into false.
        val prepared = engine.androidWebView?.let {
            // ready runs only if the page is still current when the session is prepared; otherwise
            // the page is invalidated.
            AppWebSessions.prepare(it, uid) { runIfCurrent(ready) }
        } == true
        return prepared
    }

    private fun runIfCurrent(action: () -> Unit) {
        if (current()) action() else invalidate()
    }

    private fun createProtocol(engine: WebEngine): WebPageExtension {
        val protocol = PackagedProtocol(
            engine = engine,
            uid = uid,
            owner = owner,
            current = { isEngineCurrent(engine) },
            trustedPage = trustedPage,
            allowedAsset = allowedAsset,
            headers = headers,
            localResource = localResource,
            httpBefore = httpBefore,
            httpAfter = httpAfter,
            onLoaded = onLoaded,
            onInvalid = onInvalid,
            onDocumentInvalidated = onDocumentInvalidated,
        )
        // Stored before bind so that load and loaded see the newest protocol.
        this.protocol = protocol
        protocol.bind(listeners, onReady)
        protocol.chromeClient = chromeClient
        return protocol
    }
}
