/*
 * Hosts one web engine inside a FrameLayout and moves it through the WebPageState values,
 * reporting each change through stateChanged. start creates the engine and lets prepare decide
 * when to attach it. load navigates it, and engine callbacks come back through the observer
 * overrides and the client object, which ignore any engine that is no longer current. A document
 * generation counter rises on every navigation and engine release, so document messages and late
 * script results from an older document are dropped. Visibility combines the caller's flag, screen
 * broadcasts, lifecycle and keyguard, and drives engine pause/resume, the supervisor and
 * visible-time accounting.
 */
package com.jalvofen.web.page

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.jalvofen.web.engine.SystemWebEngine
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.engine.WebEngineObserver
import com.jalvofen.web.engine.WebEngineSettings
import com.jalvofen.web.page.databinding.WebPageContainerBinding
import org.json.JSONTokener

/**
 * prepare must call its done callback, now or later, for the engine to be attached, and returning
 * false or throwing fails the page. restoreUrl maps a pending retry URL, and a null result falls
 * back to the URL passed to load.
 */
class WebPageContainer(
    private val context: Context,
    private val owner: LifecycleOwner,
    settings: WebEngineSettings = WebEngineSettings(),
    private val purpose: WebPagePurpose = WebPagePurpose.PAGE,
    private val monitoring: WebPageMonitoring = WebPageMonitoring(),
    private val restoreUrl: (String) -> String? = { it },
    private val prepare: (WebEngine, () -> Unit) -> Boolean = { _, done -> done(); true },
    private val extensions: (WebEngine) -> WebPageExtension,
    private val stateChanged: (WebPageState) -> Unit = {},
) : DefaultLifecycleObserver, WebEngineObserver {
    val view: FrameLayout = WebPageContainerBinding.inflate(LayoutInflater.from(context)).root
    var state = WebPageState.INITIALIZING
        private set
    val documentMessages = DocumentMessageGate()
    private var disposed = false
    var engine: WebEngine? = null
        private set
    private var engineAttached = false
    // Null means the engine's paused/resumed state is unknown, so the next syncVisibility always
    // applies one of them.
    private var lastVisible: Boolean? = null
    private var screenOff = false
    // Marks a navigation started by load, so the matching onPageStarted is not treated as a
    // browser-initiated navigation that needs a new generation.
    private var loadingRequested = false
    var documentGeneration = 0L
        private set
    private var extension: WebPageExtension? = null
    private var engineSettings = settings
    // Set only by retry and renderer loss, and only for a trusted URL; the next load consumes it.
    private var retryUrl: String? = null
    private var currentUrl: String? = null
    private var visible = true
    // The default active time is stored visible time plus the open interval. For example, 200 ms
    // stored and visible since 1000 with the clock at 1500 gives 700 ms.
    private val renderHealth = RenderHealthSession(
        scene = monitoring.initialScene,
        activeMs = monitoring.activeMs ?: {
            (visibleSince?.let { SystemClock.elapsedRealtime() - it } ?: 0L) +
                accumulatedVisibleMs
        },
        report = { event, parameters -> runCatching { monitoring.report(event, parameters) } },
    )
    private val supervisor =
        WebPageSupervisor(renderHealth, monitoring.trusted, monitoring.scene)
    private var accumulatedVisibleMs = 0L
    private var visibleSince: Long? = null

    // Resetting the gate with the new generation makes messages bound to the previous document
    // stop matching, and the extension is told the document changed.
    private fun advanceDocument() {
        documentGeneration += 1
        val boundGeneration = documentGeneration
        documentMessages.reset(boundGeneration)
        extension?.onDocumentChanged()
    }

    // Runs only once the current document has committed and its URL is trusted. The script result
    // arrives asynchronously, so every condition is checked again before the token is used.
    fun bindDocumentIdentity(
        script: String,
        bound: (String, DocumentMessageGate.Signals) -> Unit,
    ) {
        val boundEngine = engine ?: return
        val boundGeneration = documentGeneration
        if (!documentMessages.isCommitted || !monitoring.trusted(boundEngine.url)) return
        boundEngine.evaluateJavascript(script) { result ->
            if (disposed || engine !== boundEngine ||
                boundGeneration != documentGeneration || state == WebPageState.FAILED ||
                !monitoring.trusted(boundEngine.url)
            ) return@evaluateJavascript
            // The result is JSON text. A quoted string such as "\"abc\"" yields abc, while null,
            // numbers, objects or parse errors end here with no callback.
            val token = runCatching { JSONTokener(result ?: "null").nextValue() as? String }
                .getOrNull() ?: return@evaluateJavascript
            // When the gate refuses this generation and token, bound is not called.
            val signals = documentMessages.bind(boundGeneration, token) ?: return@evaluateJavascript
            bound(token, signals)
        }
    }
    // Registration and unregistration both go through this application context.
    private val context2 = context.applicationContext
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // SCREEN_ON and USER_PRESENT both clear the flag; a locked keyguard is checked
            // separately in shouldBeVisible.
            screenOff = intent?.action == Intent.ACTION_SCREEN_OFF
            syncVisibility()
        }
    }

    init {
        context2.registerReceiver(
            screenReceiver,
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_USER_PRESENT)
            },
        )
        owner.lifecycle.addObserver(this)
        // Cleanup still happens when the owner is already destroyed at construction.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) dispose()
    }

    fun start() {
        if (disposed || engine != null) return
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            dispose()
            return
        }
        // A pending retry URL means this start rebuilds a lost or retried page, so it reports
        // RECOVERING.
        setState(
            if (retryUrl == null) WebPageState.INITIALIZING else WebPageState.RECOVERING,
        )
        val created = runCatching { SystemWebEngine(context) }.getOrElse {
            fail()
            return
        }
        engine = created
        runCatching {
            view.addView(created.view, ViewGroup.LayoutParams(-1, -1))
        }.onFailure {
            fail()
            return
        }
        // Guards against done being called twice, and a late done for a replaced engine is ignored
        // too.
        var attached = false
        val ready = runCatching {
            prepare(created) {
                if (attached || disposed || engine !== created) return@prepare
                attached = true
                runCatching {
                    created.configure(engineSettings)
                    created.observer = this
                    supervisor.bind(created)
                    val pageExtension = extensions(created)
                    extension = pageExtension
                    created.client = client(created)
                    created.chromeClient = pageExtension.chromeClient
                    created.downloadListener = pageExtension.downloadListener
                    engineAttached = true
                    // A false result from mount throws here and routes to fail.
                    check(pageExtension.mount(ready = {
                        if (engine === created) syncVisibility()
                    }))
                    // The chrome client and download listener are read again after mount, so
                    // values set during mount reach the engine.
                    if (engine === created && !disposed) {
                        syncVisibility()
                        created.chromeClient = pageExtension.chromeClient
                        created.downloadListener = pageExtension.downloadListener
                    }
                }.onFailure { fail() }
            }
        }.getOrDefault(false)
        // Covers prepare returning false or throwing; a done call that comes later is not needed
        // for this check.
        if (!ready) fail()
    }

    fun load(url: String, configureDocument: (String) -> Unit = {}): Boolean {
        val boundEngine = engine ?: return false
        // Loading is refused until prepare has attached the engine, and after failure.
        if (disposed || !engineAttached || state == WebPageState.FAILED) return false
        return runCatching {
            // A pending retry URL wins over url. For example, with retryUrl "a" and restoreUrl
            // returning null, url is loaded instead.
            val target = retryUrl?.let(restoreUrl) ?: url
            retryUrl = null
            // The generation advances before configureDocument so its setup belongs to the new
            // document.
            advanceDocument()
            configureDocument(target)
            // The engine may have been replaced or disposed by the callback.
            if (engine !== boundEngine || disposed) return false
            currentUrl = target
            // Set before loadUrl so the engine's onPageStarted sees it.
            loadingRequested = true
            setState(WebPageState.LOADING)
            supervisor.onStarted(boundEngine)
            supervisor.onLocationChanged(boundEngine, target)
            boundEngine.loadUrl(target)
            true
        }.onFailure { fail() }.getOrDefault(false)
    }

    fun setBackgroundColor(color: Int) {
        // Stored so an engine built later by retry or recovery is configured with the same colour.
        engineSettings = engineSettings.copy(backgroundColor = color)
        if (engineAttached) engine?.setBackgroundColor(color)
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        syncVisibility()
    }

    fun retry() {
        if (disposed) return
        // Only a trusted URL is carried into the rebuilt page; otherwise the next load uses its
        // own URL.
        retryUrl = currentUrl?.takeIf(monitoring.trusted)
        releaseEngine()
        start()
    }

    // Idempotent. The engine is released before the receiver and lifecycle observer are removed,
    // and DISPOSED is the last state reported.
    fun dispose() {
        if (disposed) return
        disposed = true
        releaseEngine()
        runCatching { supervisor.dispose() }
        trackVisibility(false)
        context2.unregisterReceiver(screenReceiver)
        owner.lifecycle.removeObserver(this)
        setState(WebPageState.DISPOSED)
    }

    override fun onPause(owner: LifecycleOwner) {
        trackVisibility(false)
        supervisor.setVisible(false)
        // Recording false only for an attached engine makes the next visible sync call onResume.
        lastVisible = if (engineAttached) false else null
        if (engineAttached) engine?.onPause()
    }
    override fun onResume(owner: LifecycleOwner) = syncVisibility()

    override fun onStarted(engine: WebEngine) {
        // A load already told the supervisor it started, so only engine-initiated starts are
        // forwarded.
        if (this.engine === engine && !loadingRequested) supervisor.onStarted(engine)
    }

    override fun onError(engine: WebEngine, code: Int, isPrimary: Boolean) {
        if (this.engine !== engine) return
        supervisor.onError(engine, code, isPrimary)
        // The supervisor already received this error, so no initialization error is reported
        // again.
        fail(reportInitialization = false)
    }

    override fun onRendererGone(engine: WebEngine, crashed: Boolean): Boolean {
        if (this.engine !== engine || disposed) return true
        // Only PAGE containers rebuild, and only while the render health session allows recovery.
        // True is returned in every case.
        val shouldRebuild = purpose == WebPagePurpose.PAGE && renderHealth.allowRecovery()
        renderHealth.error(
            "render_process_gone",
            extra = mapOf("did_crash" to crashed, "auto_rebuild" to shouldRebuild),
        )
        retryUrl = currentUrl?.takeIf(monitoring.trusted)
        releaseEngine()
        // Releasing runs the extension's close and engine destroy, which may dispose this
        // container.
        if (disposed) return true
        if (shouldRebuild) start() else {
            setState(WebPageState.FAILED)
            syncVisibility()
        }
        return true
    }

    override fun onDestroy(owner: LifecycleOwner) = dispose()

    // Repeated failures do nothing while FAILED. The engine is released first, and disposal during
    // release skips the FAILED state.
    fun fail(reportInitialization: Boolean = true) {
        if (disposed || state == WebPageState.FAILED) return
        if (reportInitialization) renderHealth.error("page_initialization_failed")
        releaseEngine()
        if (disposed) return
        setState(WebPageState.FAILED)
        syncVisibility()
    }

    // Fields are cleared before the old extension and engine are closed, so callbacks raised
    // during teardown see a stale engine. Each step is wrapped so a throwing step does not skip
    // the rest.
    private fun releaseEngine() {
        val old = engine
        engine = null
        engineAttached = false
        lastVisible = null
        loadingRequested = false
        trackVisibility(false)
        runCatching { supervisor.detach() }
        // The new generation drops pending identity scripts and messages of the released document.
        runCatching { advanceDocument() }
        val oldExtension = extension
        extension = null
        runCatching { oldExtension?.close() }
        runCatching { old?.destroy() }
    }

    private fun setState(value: WebPageState) {
        // Repeated states are not reported again.
        if (state == value) return
        state = value
        stateChanged(value)
    }

    private fun client(boundEngine: WebEngine) = object : WebEngineClient {
        // Read on each call, so it follows the extension currently attached.
        private val delegate get() = extension?.client

        // Navigation from an engine that is no longer current is blocked.
        override fun shouldOverrideUrlLoading(
            engine: WebEngine,
            request: WebResourceRequest,
        ) =
            this@WebPageContainer.engine !== boundEngine ||
                delegate?.shouldOverrideUrlLoading(engine, request) == true

        override fun onPageStarted(engine: WebEngine, url: String?, icon: Bitmap?) {
            if (this@WebPageContainer.engine !== boundEngine) return
            // The first start after load only consumes the flag. Link clicks, redirects or history
            // moves get a new generation and are reported to the extension.
            if (loadingRequested) loadingRequested = false
            else {
                advanceDocument()
                extension?.onBrowserNavigation(url)
            }
            // onBrowserNavigation may have released or disposed the engine.
            if (this@WebPageContainer.engine !== boundEngine || disposed) return
            currentUrl = url
            supervisor.onLocationChanged(engine, url)
            setState(WebPageState.LOADING)
            // The document script is injected at start, commit and finish of each page.
            extension?.injectDocumentScript(url)
            delegate?.onPageStarted(engine, url, icon)
        }

        override fun onPageFinished(engine: WebEngine, url: String?) {
            // Once the page has failed, a late finish does not move the state back to READY.
            if (this@WebPageContainer.engine !== boundEngine || state == WebPageState.FAILED)
                return
            extension?.injectDocumentScript(url)
            setState(WebPageState.READY)
            delegate?.onPageFinished(engine, url)
        }

        override fun onPageCommitVisible(engine: WebEngine, url: String?) {
            if (this@WebPageContainer.engine !== boundEngine || state == WebPageState.FAILED)
                return
            // Committing the generation is what lets bindDocumentIdentity run.
            documentMessages.markCommitted(documentGeneration)
            extension?.injectDocumentScript(url)
            delegate?.onPageCommitVisible(engine, url)
        }

        override fun doUpdateVisitedHistory(engine: WebEngine, url: String?, isReload: Boolean) {
            if (this@WebPageContainer.engine !== boundEngine) return
            currentUrl = url
            supervisor.onLocationChanged(engine, url)
            delegate?.doUpdateVisitedHistory(engine, url, isReload)
        }

        override fun shouldInterceptRequest(engine: WebEngine, request: WebResourceRequest) =
            if (this@WebPageContainer.engine === boundEngine) {
                delegate?.shouldInterceptRequest(engine, request)
            } else {
                null
            }

        override fun onReceivedError(
            engine: WebEngine,
            request: WebResourceRequest,
            errorCode: Int,
            description: CharSequence,
        ) {
            if (this@WebPageContainer.engine !== boundEngine) return
            delegate?.onReceivedError(engine, request, errorCode, description)
        }

        override fun onMainFrameError(engine: WebEngine, errorCode: Int, isHttpStatus: Boolean) {
            if (this@WebPageContainer.engine !== boundEngine) return
            delegate?.onMainFrameError(engine, errorCode, isHttpStatus)
        }
    }

    private fun syncVisibility() {
        val value = shouldBeVisible()
        // Visible time counts only for PAGE containers with an attached engine or a failure shown.
        // For example, a failed page with no engine still counts while on screen.
        val activeSurface =
            value && purpose == WebPagePurpose.PAGE &&
                (engineAttached || state == WebPageState.FAILED)
        trackVisibility(activeSurface)
        supervisor.setVisible(activeSurface, currentUrl)
        val boundEngine = engine ?: return
        // The engine is paused or resumed only when the wanted state differs from the last one
        // applied.
        if (!engineAttached || lastVisible == value) return
        lastVisible = value
        if (value) boundEngine.onResume() else boundEngine.onPause()
    }

    // A second true keeps the original start. For example, true at 1000 then false at 1600 adds
    // 600 ms.
    private fun trackVisibility(value: Boolean) {
        val now = SystemClock.elapsedRealtime()
        if (value && visibleSince == null) visibleSince = now
        if (!value) {
            visibleSince?.let { accumulatedVisibleMs += now - it }
            visibleSince = null
        }
        monitoring.visibility(value)
    }

    // If no KeyguardManager is returned, the device is treated as unlocked.
    private fun shouldBeVisible() =
        !disposed && visible && !screenOff &&
            owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
            (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)
                ?.isKeyguardLocked != true
}
