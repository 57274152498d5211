/*
 * Preloads the app home page in a hidden prefetch WebView for the signed-in user, and stops once
 * the page reports a result or anything changes. schedule() debounces a start by 300 ms.
 * startPrefetch() rechecks the login and foreground state, applies the shouldStart throttle and
 * builds a WebPageContainer. That container's prepare hook waits for the web session, and its
 * extension installs a document-start script and a message listener before loading entryUrl. Every
 * way the prefetch ends goes through cancel(): page status, timeout, navigation, load failure,
 * backgrounding or sign-out. cancel() clears the shared state and disposes the container after the
 * page's cancel hook answers or a fallback timer fires. All state lives in plain collections and
 * fields, so calls are expected on the main thread as annotated.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.MainThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.webkit.ScriptHandler
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.page.WebPageContainer
import com.jalvofen.web.page.WebPageExtension
import com.jalvofen.web.page.WebPagePurpose
import com.jalvofen.web.page.WebPageState

/**
 * Preloads the app home page in a hidden prefetch WebView while the app is in the foreground, and
 * cancels the prefetch once the page navigates away from the prefetch entry document.
 */
@MainThread
object AppHomePrefetcher {

    /**
     * Identity of one prefetch. Equality over all three fields decides reuse, so a change of
     * origin or language counts as a new scope that may prefetch again.
     */
    data class Scope(val uid: String, val origin: String, val language: String) {
        val entryUrl: String get() = "$origin/home/app-home-prefetch.html"
    }

    /**
     * An active prefetch that has not finished within this time is cancelled with reason
     * "timeout".
     */
    private const val TIMEOUT_MS = 30_000L

    private val mainHandler: Handler by lazy { createHandler() }
    /**
     * Scopes whose page reported "done". shouldStart refuses them until reset() clears this set.
     */
    private val completedScopes = mutableSetOf<Scope>()
    /**
     * elapsedRealtime of the last start per scope, used for the 30 s retry throttle in
     * shouldStart.
     */
    private val lastAttemptTimes = mutableMapOf<Scope, Long>()
    /**
     * Disposal runnable for each cancelled container. An entry means that container has not been
     * disposed yet.
     */
    private val containerCleanups = mutableMapOf<WebPageContainer, Runnable>()

    private var container: WebPageContainer? = null
    private var activeScope: Scope? = null
    private var pendingStart: Runnable? = null

    /**
     * Ensures the process lifecycle observer is added only once.
     */
    private var observing = false
    private val timeoutTask: Runnable by lazy { Runnable { onTimeout() } }

    internal fun createHandler(): Handler = Handler(Looper.getMainLooper())

    /** Starts the prefetch for [uid] after a short delay, or cancels it when no user is signed in. */
    fun schedule(appContext: Context, uid: String?) {
        // Registered before the sign-out check, so backgrounding cancels later prefetches as well.
        observeProcess()
        // Each call replaces an earlier pending start, so several calls within 300 ms lead to a
        // single start.
        pendingStart?.let(mainHandler::removeCallbacks)
        // A null uid, a blank uid or a user who is not really logged in all yield null and cancel
        // any running prefetch.
        val scope = uid?.let(::scopeFor)
        if (scope == null) {
            cancel("signed_out")
            return
        }
        pendingStart = Runnable { startPrefetch(appContext, scope) }
            .also { mainHandler.postDelayed(it, 300L) }
    }

    /**
     * Besides cancelling, forgets completions and throttle times so any scope can prefetch again
     * at once.
     */
    fun reset() {
        cancel("reset")
        completedScopes.clear()
        lastAttemptTimes.clear()
    }

    internal fun scopeFor(uid: String): Scope? {
        if (uid.isBlank() || !UserManager.isRealLoggedIn()) return null
        return Scope(uid, AppWebUrls.h5Origin(AppConstantInfo.netEnvironment), LanguageUtil.getLanguage())
    }

    private fun observeProcess() {
        if (observing) return
        observing = true
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) = cancel("background")
        })
    }

    private fun startPrefetch(appContext: Context, scope: Scope) {
        pendingStart = null
        // Up to 300 ms have passed since schedule(), so the app may be in the background or the
        // user, environment or language may have changed.
        if (!isAppForeground() || scopeFor(scope.uid) != scope) return
        val now = SystemClock.elapsedRealtime()
        // Example: an attempt at now=10_000 blocks a retry at 35_000, since 25_000 < 30_000, but
        // allows one at 40_000.
        if (!shouldStart(scope, now, completedScopes, activeScope, lastAttemptTimes[scope])) return
        // The extension's mount() depends on both features, so without them no prefetch is made.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT) ||
            !WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)
        ) return

        // Only a different scope can be active here, because shouldStart rejects the same one, so
        // the old prefetch is torn down first.
        if (activeScope != null) cancel("context_changed")
        // Recorded before the container starts, so a prefetch that fails still throttles retries.
        lastAttemptTimes[scope] = now
        activeScope = scope
        container = WebPageContainer(
            context = appContext,
            owner = ProcessLifecycleOwner.get(),
            purpose = WebPagePurpose.PREFETCH,
            prepare = { engine, onReady -> prepareWebView(scope, engine, onReady) },
            extensions = { engine -> createExtension(scope, engine) },
            stateChanged = { state -> onStateChanged(scope, state) }
        )
        // Armed before start(). cancel() removes it on every exit path.
        mainHandler.postDelayed(timeoutTask, TIMEOUT_MS)
        container?.start()
    }

    private fun prepareWebView(scope: Scope, engine: WebEngine, onReady: () -> Unit): Boolean {
        val webView = engine.androidWebView ?: return false
        // The container's onReady runs only after the session is ready and the checks in
        // onSessionReady pass.
        return AppWebSessions.prepare(webView, scope.uid) { onSessionReady(scope, engine, onReady) }
    }

    private fun onSessionReady(scope: Scope, engine: WebEngine, onReady: () -> Unit) {
        // Drops a late session callback if the prefetch was cancelled or replaced, the login
        // changed, or a new container with another engine took over.
        if (activeScope != scope || scopeFor(scope.uid) != scope || container?.engine !== engine) return
        onReady()
    }

    private fun createExtension(scope: Scope, engine: WebEngine): WebPageExtension =
        createProtocol(engine, scope)

    private fun onStateChanged(scope: Scope, state: WebPageState) {
        // A failure of a container that has already been replaced does not cancel the current
        // prefetch.
        if (state == WebPageState.FAILED && activeScope == scope) cancel("load_failed")
    }

    private fun onTimeout() = cancel("timeout")

    fun cancel(reason: String) {
        mainHandler.removeCallbacks(timeoutTask)
        pendingStart?.let(mainHandler::removeCallbacks)
        pendingStart = null
        val webContainer = container
        // With nothing running, cancel only clears timers and state, so repeated calls do no
        // further work.
        if (webContainer == null) {
            activeScope = null
            return
        }
        container = null
        activeScope = null
        LogUtils.debugInfo("AppHomePrefetcher", "prefetch finished: $reason")

        val cleanup = Runnable { disposeContainer(webContainer) }
        containerCleanups[webContainer] = cleanup
        // Without an engine there is no page to notify, so the container is disposed at once.
        val cancelledWebView = webContainer.engine == null
        if (cancelledWebView) {
            cleanup.run()
            return
        }

        // Dispose after a grace period even if the page never answers the cancel hook.
        mainHandler.postDelayed(cleanup, 1_000L)
        // The script callback disposes early. If evaluateJavascript throws, disposal happens now
        // rather than after the timer.
        runCatching {
            webContainer.engine?.evaluateJavascript(
                "window.__FENNEVAN_CANCEL_HOME_PREFETCH__ && window.__FENNEVAN_CANCEL_HOME_PREFETCH__()"
            ) { runCallback(cleanup, it) }
        }.onFailure { cleanup.run() }
    }

    /**
     * The result is ignored: any reply, including null, triggers disposal.
     */
    internal fun runCallback(cleanup: Runnable, @Suppress("UNUSED_PARAMETER") result: String?) { cleanup.run() }

    internal fun disposeContainer(webContainer: WebPageContainer) {
        // Runs at most once per container: whichever of the script callback or the fallback timer comes first.
        val timeout = containerCleanups.remove(webContainer) ?: return
        // Clears the fallback timer when the script callback came first.
        mainHandler.removeCallbacks(timeout)
        webContainer.dispose()
    }

    private fun handleStatus(scope: Scope, status: String?) {
        if (activeScope != scope || scopeFor(scope.uid) != scope) return
        // parseStatus yields only "done" or "failed". Any other message is ignored and the
        // prefetch runs on until the timeout.
        when (parseStatus(status)) {
            "done" -> {
                // Recorded before cancel so that shouldStart later refuses this scope.
                completedScopes += scope
                cancel("done")
            }
            "failed" -> cancel("failed")
        }
    }

    private fun createProtocol(engine: WebEngine, scope: Scope): WebPageExtension = object : WebPageExtension {
        private var scriptHandler: ScriptHandler? = null
        // Once set, the message listener drops every message.
        private var closed = false

        override val client: WebEngineClient? = object : WebEngineClient {
            override fun shouldOverrideUrlLoading(engine: WebEngine, request: WebResourceRequest): Boolean {
                // Main-frame navigation to anything but the exact entryUrl string, even with a
                // query or fragment added, cancels the prefetch and is blocked. Subframe loads
                // pass.
                if (request.isForMainFrame && request.url.toString() != scope.entryUrl) {
                    cancel("navigation")
                    return true
                }
                return false
            }
        }

        override fun mount(ready: () -> Unit): Boolean {
            // prepareWebView already returned false when there was no Android WebView, so mount
            // expects one.
            val androidWebView = checkNotNull(engine.androidWebView)
            WebViewCompat.addWebMessageListener(
                androidWebView, "AppHomePrefetch", setOf(scope.origin)
            ) { view, message, sourceOrigin, isMainFrame, _ ->
                if (closed || webView() !== view || !isMainFrame ||
                    sourceOrigin.toString() != scope.origin ||
                    message.type != WebMessageCompat.TYPE_STRING
                ) return@addWebMessageListener
                handleStatus(scope, message.data)
            }
            scriptHandler = WebViewCompat.addDocumentStartJavaScript(
                androidWebView, documentStartScript(scope), setOf(scope.origin)
            )
            // Loaded after the listener and the script are registered, so the first document sees
            // both.
            container?.load(scope.entryUrl)
            ready()
            return true
        }

        override fun close() {
            closed = true
            scriptHandler?.remove()
            scriptHandler = null
        }
    }

    private fun isAppForeground(): Boolean =
        ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

    private fun webView(): WebView? = container?.engine?.androidWebView

    /**
     * True only if the scope has not completed, is not already active, and has had no attempt
     * within the last 30 s.
     */
    internal fun shouldStart(
        context: Scope,
        now: Long,
        completed: Set<Scope>,
        active: Scope?,
        lastAttempt: Long?,
    ): Boolean = context !in completed &&
        active != context &&
        (lastAttempt == null || now - lastAttempt >= 30_000L)

    /**
     * Example: {"status":"done"} gives "done" and {"status":"loading"} gives null. Invalid JSON, a
     * non-object or a non-string status throws inside runCatching, which also gives null.
     */
    internal fun parseStatus(raw: String?): String? =
        runCatching {
            raw?.let { JsonParser.parseString(it).asJsonObject.get("status")?.asString }
        }.getOrNull()?.takeIf { it == "done" || it == "failed" }

    internal fun documentStartScript(context: Scope): String {
        val appData = JsonObject().apply {
            addProperty("env", "android-webview")
            addProperty("platform", "android")
            addProperty("uid", context.uid)
            addProperty("uiLanguage", context.language)
            addProperty("prefetchOnly", true)
        }
        // Gson serialises uid and language as JSON literals. The top-window check keeps the data
        // out of iframes.
        return "if (window.top === window) { window.__FENNEVAN_APP_DATA__ = ${Gson().toJson(appData)}; }"
    }
}
