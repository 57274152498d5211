/*
 * Hosts a Markdown renderer page in a WebView and drives it from Kotlin. Content goes through
 * renderMarkdownThinking, which wraps the text and display metadata into a script that calls the
 * page's init or update function. runWhenReady queues such scripts until the page reports
 * readiness over the TeXViewH5Bridge interface, and that report flushes the queue. Bridge calls
 * arrive off the main thread and are posted back to it before they reach the Callback. Touch
 * handling decides when the parent may intercept gestures, turns off auto-scroll when the user
 * drags, and reports reaching the bottom, while the fragment methods pause, resume and release the
 * WebView.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.dokit.H5DevServerConfig
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * TeXView V3 - Markdown 渲染器（H5 侧完成渲染）
 */
@SuppressLint("SetJavaScriptEnabled")
class TeXViewV3 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "TeXViewV3"

    }

    /**
     * Every method has an empty default body, so a host overrides only the events it needs. All of
     * them are invoked on the main thread, because the bridge posts each call before forwarding
     * it.
     */
    interface Callback {
        fun onReady() {}
        fun onHeightChange(height: Int) {}
        fun onTypingComplete() {}
        fun onStepAsk(
            qid: String?,
            stepId: String?,
            title: String?,
            content: String?,
            stepHeight: Int
        ) {}

        fun onStepAskClick(
            titleStepId: String?,
            titleContent: String?,
            contentStepId: String?
        ) {}

        fun onReAnswerClick() {}
        fun onStepComplete() {}
        fun onPageFinished() {}
        fun onScrollBoundaryChanged(isAtTop: Boolean, isAtBottom: Boolean) {}
        fun onUserScrollContent() {} // 用户滑动内容区域回调（用于触发回答中状态）
    }

    // ============== 核心状态 ==============
    private var paused: Boolean = false

    /**
     * Set once per load by markPageLoaded, either from onPageFinished or from progress reaching
     * 100. compareAndSet makes sure the monitor hears about the finished page only once.
     */
    private val pageLoaded = AtomicBoolean(false)
    /**
     * Becomes true only when the page calls onReady, through either bridge path. Until then
     * runWhenReady queues scripts instead of evaluating them.
     */
    private val rendererReady = AtomicBoolean(false)
    /**
     * A FIFO queue, so queued render and scroll scripts run in the order they were requested once
     * the renderer is ready.
     */
    private val pendingScripts = ConcurrentLinkedQueue<String>()
    /**
     * Incremented on every init render and sent as meta.renderNonce. Update renders reuse the
     * current value, so the page can tell which init an update belongs to.
     */
    private val renderNonce = AtomicLong(0)
    /**
     * False until the first render, and reset by clear and initState. It makes the next
     * renderMarkdownThinking call initMarkdownRenderer instead of updateMarkdownRenderer.
     */
    private var markdownInitialized = false
    /**
     * True while a render is in flight. It is cleared by heightChanged, onTypingComplete or the
     * 120 ms fallback in renderMarkdownThinking, whichever comes first.
     */
    private var typingRendering = true

    var callback: Callback? = null

    // ============== 触摸与滚动 ==============
    private var touchStartX = 0f
    private var touchStartY = 0f
    private var scrollIntercepted = false
    private var selfTouchEvent = false
    /**
     * Minimum finger travel, in pixels of MotionEvent coordinates, before a move counts as a drag.
     * With a value of 3, a 2 px jitter in either axis is ignored.
     */
    private val edgeThreshold = 3
    private var userScrollPending = false
    /**
     * Window during which repeated drag events produce only one onUserScrollContent call.
     */
    private val debounceDelayMs = 200L // 防抖延迟（毫秒）
    /**
     * When false, scrollToBottom does nothing unless it is forced. User drags set it to false, and
     * resetAutoScroll turns it back on.
     */
    private var autoScrollEnabled = true

    fun isAutoScrollEnabled(): Boolean = autoScrollEnabled

    fun setAutoScrollEnabled(enabled: Boolean) {
        autoScrollEnabled = enabled
        LogUtils.debugInfo(TAG, "autoScrollEnabled -> $enabled")
    }

    /**
     * When true, requestDisallowInterceptTouchEvent always keeps the parent from intercepting, so
     * this view owns every gesture.
     */
    fun setSelfTouchEvent(selfTouch: Boolean) {
        selfTouchEvent = selfTouch
    }

    /**
     * The id is only logged. The content is passed whole to renderMarkdownThinking, so it must be
     * the complete text so far, not a delta.
     */
    fun appendContentWithAutoSegment(baseId: String, content: String) {
        renderMarkdownThinking(content)
        LogUtils.debugInfo(
            TAG,
            "appendContentWithAutoSegment: baseId=$baseId, contentLength=${content.length}"
        )
    }

    fun appendSegmentContent(segmentId: String, content: String) {
        renderMarkdownThinking(content)
        LogUtils.debugInfo(
            TAG,
            "appendSegmentContent: segmentId=$segmentId, contentLength=${content.length}"
        )
    }

    fun appendSimpleMessageContent(messageId: String, content: String) {
        renderMarkdownThinking(content)
        LogUtils.debugInfo(
            TAG,
            "appendSimpleMessageContent: messageId=$messageId, contentLength=${content.length}"
        )
    }

    /**
     * typingRendering is cleared here, but renderMarkdownThinking sets it back to true for the
     * empty render. Resetting markdownInitialized together with forceInit sends
     * initMarkdownRenderer with a new nonce.
     */
    fun clear() {
        LogUtils.debugInfo(TAG, "🧹 [clear] 清空H5内容")
        typingRendering = false
        markdownInitialized = false
        renderMarkdownThinking("", true)
    }

    fun createSegment(segmentId: String) {
        LogUtils.debugInfo(TAG, "createSegment: segmentId=$segmentId")
    }

    fun createSimpleMessage(messageId: String) {
        LogUtils.debugInfo(TAG, "createSimpleMessage: messageId=$messageId")
    }

    /**
     * Builds the JSON that the page's render functions receive. For example, the first init yields
     * nonce 1, later updates keep 1, and a following clear yields 2. coerceAtLeast keeps the nonce
     * at 1 or above in any case.
     */
    private fun buildRenderPayload(content: String, isInit: Boolean): JSONObject {
        val nonce = if (isInit) renderNonce.incrementAndGet() else renderNonce.get().coerceAtLeast(1)
        return JSONObject().apply {
            put("markdown", content)
            put("meta", JSONObject().apply {
                put("darkMode", AppearanceManager.isDarkMode(context))
                put("renderNonce", nonce)
                put("uiLanguage", LanguageUtil.getLanguage())
                put("language", LanguageUtil.getLanguage())
                // Before layout the width is 0, so the screen width in pixels is sent instead.
                put("containerWidth", width.takeIf { it > 0 } ?: resources.displayMetrics.widthPixels)
                put("isFullscreen", false)
                put("fixedHeightScroll", true)
            })
        }
    }

    /**
     * Reports only the bottom case. When content can still scroll down, no callback fires. isAtTop
     * is true only when the content also cannot scroll up, for example when it fits entirely.
     */
    private fun checkBottomBoundary() {
        // 检测是否在底部
        val canScrollDown = canScrollVertically(1)
        if (!canScrollDown) {
            // 已经在底部，通知回调
            val canScrollUp = canScrollVertically(-1)
            callback?.onScrollBoundaryChanged(isAtTop = !canScrollUp, isAtBottom = true)
            LogUtils.debugInfo(TAG, "📜 [Scroll] 检测到在底部，通知回调")
        }
    }

    /**
     * Logs and changes state only on the transition, so repeated move events do not log
     * repeatedly.
     */
    private fun disableAutoScroll() {
        if (autoScrollEnabled) {
            autoScrollEnabled = false
            LogUtils.debugInfo(TAG, "autoScrollEnabled -> false (user scroll detected)")
        }
    }

    /**
     * Runs on the main thread, posted from the bridge's onReady. It drains the queue in insertion
     * order until poll returns null.
     */
    private fun flushPendingScripts() {
        var script = pendingScripts.poll()
        while (script != null) {
            evaluateJavascript(script, null)
            script = pendingScripts.poll()
        }
    }


    /**
     * A URL from H5DevServerConfig takes precedence. Without one, the bundled asset page is loaded
     * with the same query, for example platform=android&isDark=true&debug=false.
     */
    private fun loadMarkdownRenderer() {
        val path = "markdown-renderer.html"
        val isDark = AppearanceManager.isDarkMode(context)
        val query = "platform=android&isDark=$isDark&debug=${AppConstantInfo.isDebug()}"
        
        // 先尝试使用开发服务器（优先），如果未配置则使用assets
        val devServerUrl = H5DevServerConfig.devUrlOrNull(path, query)
        
        if (devServerUrl != null) {
            // 使用开发服务器URL
            loadUrl(devServerUrl)
            return
        }
        
        // 如果没有开发服务器，使用assets中的文件（默认）
        val url = "file:///android_asset/flutter_tex/js/markdown/$path?$query"
        loadUrl(url)
    }

    /**
     * Called from both onPageFinished and onProgressChanged, which may each signal the same load.
     * Only the first call per load reaches TeXViewMonitor.
     */
    private fun markPageLoaded(view: WebView?, url: String?) {
        if (!pageLoaded.compareAndSet(false, true)) return
        if (view != null && url != null) {
            TeXViewMonitor.onPageFinished(view, url)
        }
    }

    /**
     * The first drag in a window notifies immediately and schedules boundaryCheckTask, which
     * reopens the window after 200 ms. Later drags inside that window return early.
     */
    private fun notifyUserScroll() {
        if (userScrollPending) return
        userScrollPending = true
        postDelayed(boundaryCheckTask, debounceDelayMs)
        callback?.onUserScrollContent()
        LogUtils.debugInfo(TAG, "📜 [Scroll] 用户滑动内容，触发回调")
    }

    fun isTypingRendering(): Boolean = typingRendering

    /**
     * Lets the host mark rendering as in progress or finished, for example to gate its own
     * auto-scroll.
     */
    fun setTypingRendering(typingRendering: Boolean) {
        this.typingRendering = typingRendering
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
        }

        // 调试包启用 WebView 调试
        WebView.setWebContentsDebuggingEnabled(AppConstantInfo.isDebug())

        settings.apply {
            allowFileAccess = true
            @Suppress("DEPRECATION")
            setAllowContentAccess(true)
            @Suppress("DEPRECATION")
            setAllowFileAccessFromFileURLs(false)
            @Suppress("DEPRECATION")
            setAllowUniversalAccessFromFileURLs(false)
        }

        // 启用硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null)

        // 统一滚动/背景设置
        setVerticalScrollBarEnabled(true)
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
        // A fully transparent background lets the host's background show behind the rendered
        // Markdown.
        setBackgroundColor(0x00000000)

        canScrollVertically(-1)
    }

    private fun setDisallowIntercept(disallow: Boolean) {
        requestDisallowInterceptTouchEvent(disallow)
    }

    private fun setupWebViewClient() {
        // Page events are forwarded to TeXViewMonitor, and load errors are reported to Firebase
        // with only the main-frame flag, not the URL.
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                markPageLoaded(view,url)
                LogUtils.debugInfo(TAG, "onPageFinish 页面加载完成: $url")
                callback?.onPageFinished()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (view != null && url != null) {
                    TeXViewMonitor.onPageStarted(view, url, true)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                LogUtils.debugInfo(
                    "TeXView",
                    "Error loading page: code=${error?.errorCode}, desc=${error?.description}, url=${request?.url}, isForMainFrame=${request?.isForMainFrame}"
                )
                FirebaseLogger.logEvent(
                    "texview_received_error",
                    mapOf(
                        "isForMainFrame" to (request?.isForMainFrame?.toString() ?: "unknown"),
                        "isSingleWeb" to true,
                    )
                )
            }
            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.debugInfo("TeXView", "onReceivedHttpError - url: ${request?.url}, statusCode: ${errorResponse?.statusCode}")
                FirebaseLogger.logEvent(
                    "texview_received_http_error",
                    mapOf(
                        "isForMainFrame" to (request?.isForMainFrame?.toString() ?: "unknown"),
                        "isSingleWeb" to true,
                    )
                )
            }

            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail
            ): Boolean {
                // Returning true tells WebView the app has handled the lost renderer, so the app
                // process is not killed. The view is released and, being destroyed, not reused.
                releaseWebView()
                return true
            }
        }
    }

    private fun setupChromeClient() {
        // Page console output goes to the app log, and console errors are also sent to Firebase.
        // This includes the errors the render script logs when init or update throws.
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                LogUtils.debugInfo("TeXView", "[onProgressChanged] newProgress:[${newProgress}]")
                if(newProgress == 100){
                    markPageLoaded(view,url)
                }
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                val level = consoleMessage.messageLevel()
                val message = consoleMessage.message()

                LogUtils.debugInfo(TAG, "[Console][$level] $message")
                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    FirebaseLogger.logEvent(
                        "texView_console_error",
                        mapOf("error" to message)
                    )
                }
                // Returning true marks the message as handled by the app.
                return true
            }
        }
    }

    /**
     * Methods of this object run on a WebView background thread. Every method that touches view
     * state or the callback posts to the main thread first; onPerformanceMark does not, since it
     * only logs.
     */
    private fun registerBridge() {
        addJavascriptInterface(object {
            @JavascriptInterface
            fun postMessage(messageJson: String) {
                // The structured path: a JSON message with type and payload. Unknown types are
                // ignored, a missing payload becomes an empty object, and malformed JSON is only
                // logged.
                try {
                    val json = JSONObject(messageJson)
                    val type = json.optString("type")
                    val payload = json.optJSONObject("payload") ?: JSONObject()
                    when (type) {
                        "onReady" -> post {
                            LogUtils.debugInfo(TAG, "markdown-renderer onReady，已准备好")
                            rendererReady.set(true)
                            flushPendingScripts()
                            callback?.onReady()
                        }
                        "heightChanged" -> post {
                            // A height report means the page has laid out the render, so typing is
                            // treated as finished before the new height is forwarded. A missing
                            // height becomes 0.
                            typingRendering = false
                            callback?.onHeightChange(payload.optInt("height", 0))
                        }
                        "renderError" -> post {
                            val error = payload.optString("error")
                            LogUtils.debugInfo(TAG, "markdown render error: $error")
                            FirebaseLogger.logEvent(
                                "texView_console_error",
                                mapOf("error" to error)
                            )
                        }
                    }
                } catch (e: Exception) {
                    LogUtils.debugInfo(TAG, "TeXViewH5Bridge postMessage parse error: ${e.message}")
                }
            }

            // 兼容旧 callback
            @JavascriptInterface
            fun onReAnswerClick() {
                post {
                    callback?.onReAnswerClick()
                }
            }

            // Legacy readiness signal with the same effect as the onReady message type: mark
            // ready, flush queued scripts in order, then notify the callback.
            @JavascriptInterface
            fun onReady() {
                // 标记 JS 桥接就绪，执行排队脚本
                post {
                    LogUtils.debugInfo(TAG, "兼容 onReady 回调，已准备好")
                    rendererReady.set(true)
                    flushPendingScripts()
                    callback?.onReady()
                }

            }

            /**
             * H5 通知边界状态变化（触顶/触底）
             */
            @JavascriptInterface
            fun onScrollBoundaryChanged(isAtTop: Boolean, isAtBottom: Boolean) {
                post {
                    callback?.onScrollBoundaryChanged(isAtTop, isAtBottom)
                    LogUtils.debugInfo(TAG, "📜 [Scroll] 边界状态变化: isAtTop=$isAtTop, isAtBottom=$isAtBottom")
                }
            }

            @JavascriptInterface
            fun onHeightChange(height: Int) {
                post {
                    callback?.onHeightChange(height)
                }
            }

            @JavascriptInterface
            fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {
                post {
                    LogUtils.debugInfo(
                        TAG,
                        "onStepAskClick: titleStepId=$titleStepId, contentStepId=$contentStepId"
                    )
                    callback?.onStepAskClick(titleStepId, titleContent, contentStepId)
                }
            }

            @JavascriptInterface
            fun onTypingComplete() {
                post {
                    typingRendering = false
                    callback?.onTypingComplete()
                }
            }

            @JavascriptInterface
            fun onStepAsk(
                qid: String?,
                stepId: String?,
                title: String?,
                content: String?,
                stepHeight: Int
            ) {
                post {
                    callback?.onStepAsk(
                        qid,
                        stepId,
                        title,
                        content,
                        stepHeight
                    )
                }
            }

            @JavascriptInterface
            fun onStepComplete() {
                post {
                    callback?.onStepComplete()
                }
            }

            // Logs every mark and reports only those over 3000 ms. For example, 3500.4 ms is sent
            // as time_ms 3500, while 2999 ms is only logged.
            @JavascriptInterface
            fun onPerformanceMark(name: String, timeMs: Double) {
                LogUtils.debugInfo(TAG, "⏱️ [Perf] $name: ${String.format("%.2f", timeMs)}ms")
                // 慢渲染上报到 Firebase（超过3秒视为慢渲染）
                if (timeMs > 3000) {
                    FirebaseLogger.logEvent(
                        "webview_perf_slow",
                        mapOf(
                            "mark" to name,
                            "time_ms" to timeMs.toInt()
                        )
                    )
                }
            }
        }, "TeXViewH5Bridge")
    }

    /**
     * Readiness flags are cleared first, and the bridge is registered before the page is
     * requested, so the page can find TeXViewH5Bridge when it loads and report onReady.
     */
    private fun initState() {
        // Readiness flags are reset before the page loads, so scripts sent meanwhile wait for
        // its onReady.
        pageLoaded.set(false)
        rendererReady.set(false)
        markdownInitialized = false
        configureSettings()
        setupWebViewClient()
        setupChromeClient()
        registerBridge()
        loadMarkdownRenderer()
    }

    /**
     * Only reopens the notifyUserScroll window. Touch up or cancel removes it early and clears the
     * flag directly.
     */
    private val boundaryCheckTask = Runnable {
        userScrollPending = false
    }

    /**
     * Decides per gesture whether the parent may intercept. Down resets the state, move classifies
     * the drag, and up or cancel restores the default and checks the bottom. Each branch still
     * passes the event to the WebView.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchStartX = event.x
                touchStartY = event.y
                scrollIntercepted = false
                requestDisallowInterceptTouchEvent(selfTouchEvent)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = abs(event.x - touchStartX)
                val dy = abs(event.y - touchStartY)
                // A mostly vertical drag is kept only if the content can scroll that way. For
                // example, dragging down 20 px with dx 5 while scrolled partway keeps the gesture,
                // but at the top the parent may take it unless selfTouchEvent is set.
                if (dy > dx && dy > edgeThreshold) {
                    val isVerticalDown = (event.y - touchStartY) > 0
                    val canScrollUp = this.canScrollVertically(-1)
                    val canScrollDown = this.canScrollVertically(1)
                    scrollIntercepted = ((isVerticalDown && canScrollUp) || (!isVerticalDown && canScrollDown))
                    setDisallowIntercept(scrollIntercepted || selfTouchEvent)
                    if (scrollIntercepted) {
                        // 滑动时禁用自动滚动并通知回调
                        disableAutoScroll()
                        // 用户真正产生滑动时通知，用于触发回答中状态
                        notifyUserScroll()
                    }
                    return super.onTouchEvent(event)
                } else if (dx > edgeThreshold) {
                    // 水平滑动也应该禁用自动滚动
                    disableAutoScroll()
                    scrollIntercepted = true
                    setDisallowIntercept(true)
                    return super.onTouchEvent(event)
                }
                return super.onTouchEvent(event)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollIntercepted = false
                setDisallowIntercept(selfTouchEvent)
                // 移除防抖任务，立即一次性检测边界状态
                removeCallbacks(boundaryCheckTask)
                userScrollPending = false
                // 滚动结束时立即检测是否在底部（一次性检测，不监测快速滚动）
                post {
                    checkBottomBoundary()
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * With selfTouchEvent set, any request, including false from ACTION_UP, is turned into true.
     */
    override fun requestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        if (selfTouchEvent) {
            super.requestDisallowInterceptTouchEvent(true)
        } else {
            super.requestDisallowInterceptTouchEvent(disallowIntercept)
        }
    }

    fun renderHistoryWithSegments(baseId: String, content: String) {
        renderMarkdownThinking(content, true)
        LogUtils.debugInfo(
            TAG,
            "renderHistoryWithSegments: baseId=$baseId, contentLength=${content.length}"
        )
    }

    /**
     * Each call sends the full content, never a diff. typingRendering is set here and cleared
     * after 120 ms unless the page clears it sooner.
     */
    fun renderMarkdownThinking(
        content: String,
        forceInit: Boolean = false
    ) {
        // The first render after construction or forceInit calls initMarkdownRenderer; every
        // later call sends the full content to updateMarkdownRenderer.
        val shouldInit = forceInit || !markdownInitialized
        if (shouldInit) {
            markdownInitialized = true
        }
        typingRendering = true
        val payload = buildRenderPayload(content, shouldInit).toString()
        // The payload is quoted into a JavaScript string literal and parsed on the page, so any
        // characters in the Markdown cannot break the script's syntax.
        val quoted = JSONObject.quote(payload)
        val fn = if (shouldInit) "initMarkdownRenderer" else "updateMarkdownRenderer"
        // The typeof guard makes the call a no-op if the page has not defined the function, and
        // exceptions go to console.error, which onConsoleMessage reports.
        val script = "(function(){try{if(typeof window.$fn==='function'){window.$fn(JSON.parse($quoted));}}catch(e){console.error('$fn error', e);}})();"
        runWhenReady(script)
        // 兜底：渲染指令下发 120ms 后结束 typing 状态
        postDelayed({ typingRendering = false }, 120)
    }

    /**
     * 渲染简单消息（AI/用户消息）
     */
    fun renderSimpleMessage(
        messageId: String,
        content: String,
        forceRecreate: Boolean = true
    ) {
        // forceRecreate defaults to true, so by default each message replaces the previous content
        // through an init render with a new nonce.
        renderMarkdownThinking(content, forceRecreate)
        LogUtils.debugInfo(
            TAG,
            "renderSimpleMessage: messageId=$messageId, contentLength=${content.length}, forceRecreate=$forceRecreate"
        )
    }

    /**
     * Must run on the main thread, because evaluateJavascript is called directly once the renderer
     * is ready.
     */
    private fun runWhenReady(script: String) {
        if (rendererReady.get()) {
            evaluateJavascript(script, null)
        } else {
            pendingScripts.add(script)
        }
    }

    fun resetAutoScroll() {
        if (!autoScrollEnabled) {
            autoScrollEnabled = true
            LogUtils.debugInfo(TAG, "resetAutoScroll -> true")
        }
    }

    /**
     * deltaY is inserted into the script as is, so a negative value scrolls up. The page clamps
     * the resulting scrollTop.
     */
    fun scrollBy(deltaY: Int) {
        val script = """
            (function(){
              var host = document.scrollingElement || document.documentElement || document.body;
              if (!host) return;
              host.scrollTop = host.scrollTop + $deltaY;
              window.scrollTo(0, host.scrollTop);
            })();
        """.trimIndent()
        runWhenReady(script)
        LogUtils.debugInfo(TAG, "scrollBy: 调用JS滚动距离=$deltaY")
    }

    /**
     * Skipped when auto-scroll is off unless force is true. The scroll waits for the next
     * animation frame, so scrollHeight reflects the most recent render.
     */
    fun scrollToBottom(force: Boolean = false) {
        if (!force && !autoScrollEnabled) {
            LogUtils.debugInfo(TAG, "scrollToBottom skipped, autoScrollEnabled=false")
            return
        }
        val script = """
            (function(){
              var host = document.scrollingElement || document.documentElement || document.body;
              if (!host) return;
              window.requestAnimationFrame(function(){
                host.scrollTop = host.scrollHeight;
                window.scrollTo(0, host.scrollTop);
              });
            })();
        """.trimIndent()
        runWhenReady(script)
        LogUtils.debugInfo(TAG, "scrollToBottom: 调用JS滚动到底部")
    }

    fun scrollToTop() {
        val script = """
            (function(){
              var host = document.scrollingElement || document.documentElement || document.body;
              if (!host) return;
              host.scrollTop = 0;
              window.scrollTo(0, 0);
            })();
        """.trimIndent()
        runWhenReady(script)
        LogUtils.debugInfo(TAG, "scrollToTop: 调用JS滚动到顶部")
    }

    fun updateDarkMode(isDark: Boolean) {
        // Only runs if the page defines setMarkdownDarkMode.
        val script = "window.setMarkdownDarkMode && window.setMarkdownDarkMode($isDark);"
        runWhenReady(script)
    }

    /**
     * 释放 WebView
     */
    fun releaseWebView() {
        try {
            TeXViewMonitor.onWebViewDestroy(this)
            pendingScripts.clear()
            settings.apply {
                javaScriptEnabled = false
            }
            stopLoading()
            // 清空表单数据和历史记录
            clearFormData()
            clearHistory()
            destroy()
        } catch (e: Exception) {
            LogUtils.debugInfo("TeXView", "removeView error: ${e.message}")
        }
    }


    /**
     * Resumes the WebView on attach unless the fragment has paused it, which covers a resume that
     * was skipped while the view was detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.debugInfo("AITutorAdapter", "onAttachedToWindow - isPaused=$paused")
        // 如果未暂停，恢复 WebView
        if (!paused) {
            try {
                onResume()
                LogUtils.debugInfo("AITutorAdapter", "onAttachedToWindow - WebView onResume called（同步状态）")
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "onAttachedToWindow onResume error: ${e.message}")
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LogUtils.debugInfo("AITutorAdapter", "onDetachedFromWindow - isPaused=$paused")
    }

    /**
     * Fragment 暂停时调用：暂停 WebView
     */
    fun onFragmentPause() {
        LogUtils.debugInfo("AITutorAdapter", "onFragmentPause - isAttached=${isAttachedToWindow()}")
        paused = true
        if (isAttachedToWindow()) {
            try {
                onPause()
                LogUtils.debugInfo(TAG, "onFragmentPause - WebView onPause called")
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "onFragmentPause error: ${e.message}")
            }
        } else {
            LogUtils.debugInfo("AITutorAdapter", "onFragmentPause - 跳过（未 attach）")
        }
    }

    /**
     * Fragment 恢复时调用：恢复 WebView
     */
    fun onFragmentResume() {
        LogUtils.debugInfo("AITutorAdapter", "onFragmentResume - isAttached=${isAttachedToWindow()}, isPaused=$paused")
        paused = false
        if (isAttachedToWindow()) {
            try {
                onResume()
                LogUtils.debugInfo(TAG, "onFragmentResume - WebView onResume called")
            } catch (e: Exception) {
                LogUtils.debugInfo(TAG, "onFragmentResume error: ${e.message}")
            }
        } else {
            LogUtils.debugInfo("AITutorAdapter", "onFragmentResume - 跳过（未 attach），将在 onAttachedToWindow 时恢复")
        }
    }

    /**
     * Fragment 销毁视图时调用：销毁 WebView
     */
    fun onFragmentDestroyView() {
        // 使用公共方法释放WebView
        releaseWebView()
        LogUtils.debugInfo(TAG, "onFragmentDestroyView - WebView onDestroy called")
    }

    /**
     * Declared after every property, so all fields, including boundaryCheckTask, are initialized
     * before initState loads the page.
     */
    init {
        initState()
    }
}
