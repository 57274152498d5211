/*
 * Embeds a WebView that renders solution content from a bundled or dev-server HTML page and
 * bridges it both ways with native code. Native requests become JavaScript strings that run at
 * once when the page has reported ready, or else wait in a FIFO queue until then. Page events
 * arrive through two JavaScript interfaces, are posted to the UI thread and are forwarded to a
 * Callback. Two page variants exist: the default one is driven by window.TexV4.applyEvent, and a
 * compat page takes whole JSON payloads through initTexView or updateTexView, which are sent only
 * after that page has finished loading and its bridge is ready. V9 solving data is reshaped into a
 * history payload before it is sent, and after a renderer crash the view clears its state and,
 * depending on the recovery state, reloads itself in place.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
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
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.App
import com.jalvofen.panda.dokit.H5DevServerConfig
import com.jalvofen.panda.ui.detail.v9.V9SolvingData
import com.jalvofen.panda.ui.detail.v9.V9Step
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Construction already configures the WebView and starts loading the default page. A caller only
 * needs to attach a callback and issue render calls, which wait until the page is ready.
 */
@SuppressLint("SetJavaScriptEnabled")
class TeXViewV4 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollWebView(context, attrs, defStyleAttr) {

    /**
     * Receiver for page events. Every method has an empty default body, so an implementer
     * overrides only what it needs. Calls that come from the JavaScript bridges are posted to the
     * UI thread first; onPageFinished and onRenderProcessGone come from the WebView clients, and
     * onCompatSolveContentDispatched fires on whichever thread flushes compat payloads.
     */
    interface Callback {
        fun onStepAsk(qid: String?, stepId: String?, title: String?, content: String?, stepHeight: Int) {}
        fun onScrollToOffset(top: Int, animated: Boolean) {}
        fun onStepComplete() {}
        fun onTypingComplete() {}

        fun onHelpfulSolutionYesClick() {}
        fun onHelpfulSolutionTellClick() {}
        fun onHelpfulSolutionNoClick() {}
        fun onReAnswerClick() {}
        fun onAskHistoryClick() {}
        fun onUpgradeVipClick() {}
        fun onHeightChange(height: Int) {}
        fun onGraphFullScreenClick(graphDataJson: String) {}
        fun onGraphLoadError() {}
        fun onGraphTypingComplete() {}
        fun onReady() {}
        fun onCompatSolveContentDispatched() {}
        fun onPageFinished() {}
        fun onRenderProcessGone(didCrash: Boolean) {}
        fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {}
        fun onH5StepAsk(
            clickType: String,
            stepTitle: String?,
            stepContent: String?,
            questionNumber: Int?,
            stepNumber: Int?
        ) {}
        fun onH5Analytics(payload: JSONObject) {}
        fun onCopyText(clickType: String, content: String?, id: String?) {}
        fun onVideoEntryClick(cardStatus: String) {}
        fun onSectionTabClick(tabKey: String?, tabTitle: String?) {}
        fun onHelpfulSolutionVisible() {}
        // JSXGraph / Plotly / Table 全屏
        fun onJsxGraphFullscreen(containerId: String, scriptContent: String) {}
        fun onPlotlyFullscreen(containerId: String, scriptContent: String) {}
        fun onTableFullscreen(tableHtml: String) {}
        // Illustration 全屏 / 下载
        fun onIllustrationFullscreen(url: String) {}
        fun onIllustrationDownload(url: String) {}
        // 图片全屏画廊
        fun onImageGalleryClick(index: Int, url: String?) {}
        // Chemistry 全屏 / 复制图片
        fun onChemistryFullscreen(imageUrl: String) {}
        fun onChemistryCopy(imageUrl: String) {}
        // 批注选中回调
        fun onAnnotationSelected(annoId: String) {}
    }

    /**
     * Read at delivery time, so events that arrive while it is null are dropped rather than
     * buffered.
     */
    var callback: Callback? = null

    // 打字渲染中标志：打字完成之前为 true
    var isTypingRendering: Boolean = true

    /**
     * Set once per load by handlePageFinished, which can be reached both from onProgressChanged at
     * 100 and from onPageFinished; every page load clears it again.
     */
    private val pageFinished = AtomicBoolean(false)
    /**
     * Becomes true once the page reports onReady. Until then runOrQueueScript queues scripts
     * instead of evaluating them, and flushCompatPayloads sends nothing.
     */
    private val bridgeReady = AtomicBoolean(false)
    /**
     * Scripts waiting for bridgeReady, drained in insertion order by flushPendingScripts and
     * dropped on every reload or teardown.
     */
    private val pendingScripts: ConcurrentLinkedQueue<String> = ConcurrentLinkedQueue()
    /**
     * Becomes true when ensureCompatPageLoaded starts a compat load, and only resetAndLoad clears
     * it. This is why repeated compat requests never start a second load.
     */
    private val compatLoading = AtomicBoolean(false)
    /**
     * Selects the compat page's API: NativeBridge onReady is ignored, compat payloads may be
     * flushed, and createAskHistory, createUpgradeVip and updateHelpfulSolutionFeedback call
     * window functions directly instead of applyEvent.
     */
    private val compatMode = AtomicBoolean(false)
    /**
     * Keeps the pending compat init and update payloads until flushCompatPayloads can send them.
     * After a renderer crash it decides whether to rebuild and which page to load. Unlike the
     * flags above, resetAndLoad does not clear it.
     */
    private val compatRecoveryState = CompatRenderRecoveryState()
    /**
     * Starts as a default-page tracker; ensureCompatPageLoaded cancels it and puts a compat
     * tracker in its place.
     */
    private var perfTracker = TeXViewPerfTracker(isCompat = false)
    val isCompatMode: Boolean get() = compatMode.get()

    /**
     * Written only from the page's onScrollBoundaryChanged report and from init, which sets it
     * true after the first load has been started.
     */
    private var isAtTop: Boolean = false
    /**
     * Mirrors the page's last boundary report. It changes only when the page sends a new report or
     * resetBottomState is called.
     */
    var isAtBottom: Boolean = false
        private set

    /**
     * Lets the host clear the bottom flag without waiting for the page's next boundary report.
     */
    fun resetBottomState() { isAtBottom = false }

    /**
     * Property initialisers above run before this block because they are declared earlier, so
     * resetAndLoad finds the flags, queue and tracker already created.
     */
    init {
        resetAndLoad()
        isAtTop = true
    }

    /**
     * Brings the view back to a freshly constructed state and starts a load. Flags and the script
     * queue are cleared first so nothing meant for the previous page runs against the new one.
     * Settings, both clients and both JavaScript interfaces are then installed again. Because
     * compatLoading was just cleared, the compat branch always performs a real load through
     * ensureCompatPageLoaded instead of returning early.
     */
    private fun resetAndLoad(loadCompatPage: Boolean = false) {
        pageFinished.set(false)
        bridgeReady.set(false)
        pendingScripts.clear()
        compatLoading.set(false)
        compatMode.set(false)

        configureWebSettings()
        setupWebViewClient()
        setupChromeClient()
        addJavascriptBridges()

        if (loadCompatPage) {
            ensureCompatPageLoaded()
        } else {
            loadDefaultPage()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            // Remote debugging follows AppConstantInfo.isDebug; this switch is static and applies
            // to every WebView in the process.
            WebView.setWebContentsDebuggingEnabled(AppConstantInfo.isDebug)
            allowFileAccess = true
            allowContentAccess = true
            // 允许file://页面访问其他file://资源
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = true
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = false
        }
        // Hardware layer for rendering; the transparent background set below lets the host's
        // background show through around and behind the content.
        setLayerType(LAYER_TYPE_HARDWARE, null)

        isVerticalScrollBarEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY

        // The overscroll effect appears only when the content is taller than the view.
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS

        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Registers two JavaScript interfaces. NativeBridge exposes one method per event, and
     * TeXViewH5Bridge accepts one JSON message whose type selects the action. WebView calls these
     * methods on its own background thread, so each handler posts to the UI thread before it
     * touches view state or the callback.
     */
    private fun addJavascriptBridges() {
        addJavascriptInterface(object {
            @JavascriptInterface
            fun onReady() {
                // Checked on the bridge thread and again after posting, because compat mode can be
                // switched on in between. In compat mode readiness comes only from
                // TeXViewH5Bridge's onReady.
                if (compatMode.get()) {
                    LogUtils.debugInfo(TAG, "onReady 回调被忽略（compat 模式已启用）")
                    return
                }
                LogUtils.debugInfo(TAG, "onReady 回调，已准备好")
                post {
                    if (compatMode.get()) {
                        LogUtils.debugInfo(TAG, "onReady 忽略（compat 模式已启用）")
                        return@post
                    }
                    LogUtils.debugInfo(
                        TAG,
                        "onReady 回调，已准备好，主线程，真正执行"
                    )
                    // Flag first, then drain: queued scripts are submitted before anything the
                    // onReady callback sends, since those calls now evaluate immediately.
                    bridgeReady.set(true)
                    flushPendingScripts()
                    callback?.onReady()
                }
            }

            @JavascriptInterface
            fun onStepComplete() {
                post { callback?.onStepComplete() }
            }

            @JavascriptInterface
            fun onTypingComplete() {
                // The only place isTypingRendering becomes false. clear and the three render
                // methods set it back to true.
                post {
                    isTypingRendering = false
                    callback?.onTypingComplete()
                }
            }

            @JavascriptInterface
            fun onStepAsk(qid: String?, stepId: String?, title: String?, content: String?, stepHeight: Int) {
                post { callback?.onStepAsk(qid, stepId, title, content, stepHeight) }
            }

            @JavascriptInterface
            fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {
                post {
                    LogUtils.debugInfo(TAG, "onStepAskClick: titleStepId=$titleStepId, contentStepId=$contentStepId")
                    callback?.onStepAskClick(titleStepId, titleContent, contentStepId)
                }
            }

            @JavascriptInterface
            fun onHeightChange(height: Int) {
                post {
                    // A positive height counts as first paint for the tracker. Zero or negative
                    // heights are still forwarded to the callback.
                    if (height > 0) {
                        perfTracker.onFirstPaint()
                    }
                    callback?.onHeightChange(height)
                }
            }

            @JavascriptInterface
            fun onHelpfulSolutionYesClick() {
                post { callback?.onHelpfulSolutionYesClick() }
            }

            @JavascriptInterface
            fun onHelpfulSolutionTellClick() {
                post { callback?.onHelpfulSolutionTellClick() }
            }

            @JavascriptInterface
            fun onHelpfulSolutionNoClick() {
                post { callback?.onHelpfulSolutionNoClick() }
            }

            @JavascriptInterface
            fun onHelpfulSolutionVisible() {
                LogUtils.debugInfo(TAG, "📜 onHelpfulSolutionVisible 底部view可见")
                post { callback?.onHelpfulSolutionVisible() }
            }

            @JavascriptInterface
            fun onReAnswerClick() {
                post { callback?.onReAnswerClick() }
            }

            @JavascriptInterface
            fun onAskHistoryClick() {
                post { callback?.onAskHistoryClick() }
            }

            @JavascriptInterface
            fun onUpgradeVipClick() {
                post { callback?.onUpgradeVipClick() }
            }

            @JavascriptInterface
            fun onGraphFullScreenClick(graphDataJson: String) {
                LogUtils.debugInfo(TAG, "onGraphFullScreenClick native回调: graphDataJson=$graphDataJson")
                post { callback?.onGraphFullScreenClick(graphDataJson) }
            }

            @JavascriptInterface
            fun onGraphLoadError() {
                post { callback?.onGraphLoadError() }
            }

            @JavascriptInterface
            fun onGraphTypingComplete() {
                post { callback?.onGraphTypingComplete() }
            }

            // 滚动边界状态回调
            @JavascriptInterface
            fun onScrollBoundaryChanged(isAtTop: Boolean, isAtBottom: Boolean) {
                // The qualified names are needed because the parameters shadow the view's fields
                // of the same names.
                post {
                    this@TeXViewV4.isAtTop = isAtTop
                    this@TeXViewV4.isAtBottom = isAtBottom
                    LogUtils.debugInfo(TAG, "📜 [Scroll] 边界状态: isAtTop=$isAtTop, isAtBottom=$isAtBottom")
                }
            }

        }, BRIDGE_NAME)

        // TeXViewH5Bridge：接收 H5 通过 postMessage 发送的 JSON 消息
        addJavascriptInterface(object {
            // Expects a JSON string shaped like {type, payload}. A missing payload becomes an
            // empty object so the opt reads below fall back to their defaults. Unknown types are
            // ignored.
            @JavascriptInterface
            fun postMessage(messageJson: String) {
                try {
                    val json = JSONObject(messageJson)
                    val type = json.optString("type")
                    val payload = json.optJSONObject("payload") ?: JSONObject()

                    LogUtils.debugInfo(TAG, "[TeXViewH5Bridge] postMessage：$messageJson")

                    when (type) {
                        "onReady" -> {
                            // H5 React bridge 已就绪 — 刷新待执行脚本队列
                            post {
                                // Unlike NativeBridge's onReady, this path is not filtered by
                                // compat mode, and it also flushes compat payloads, which need
                                // bridgeReady as well as pageFinished.
                                LogUtils.debugInfo(TAG, "[TeXViewH5Bridge] onReady — React bridge 已就绪")
                                bridgeReady.set(true)
                                flushPendingScripts()
                                flushCompatPayloads()
                                callback?.onReady()
                            }
                        }
                        "heightChanged" -> {
                            // 内容高度变化
                            val height = payload.optInt("height", 0)
                            post {
                                if (height > 0) {
                                    perfTracker.onFirstPaint()
                                }
                                callback?.onHeightChange(height)
                            }
                        }
                        "onClick" -> {
                            // 统一点击事件
                            post { handleClickPayload(payload) }
                        }
                        "onTap" -> {
                            // GeoGebra / JSXGraph / Plotly 交互事件
                            post { handleTapPayload(payload) }
                        }
                        "scrollToOffset" -> {
                            // H5 请求滚动到指定高度
                            val top = payload.optDouble("top", 0.0).toInt().coerceAtLeast(0)
                            // The top read above may be fractional or negative: 120.9 becomes 120,
                            // and -3.7 becomes -3 and is then raised to 0 by coerceAtLeast.
                            val animated = payload.optBoolean("animated", false)
                            post {
                                callback?.onScrollToOffset(top, animated)
                            }
                        }
                        "sectionTabClick" -> {
                            // SectionTab 点击事件
                            val tabKey = payload.optString("key")
                            val tabTitle = payload.optString("title")
                            // An empty key or title, including a missing field, reaches the
                            // callback as null.
                            post {
                                callback?.onSectionTabClick(
                                    tabKey.takeIf { it.isNotEmpty() },
                                    tabTitle.takeIf { it.isNotEmpty() }
                                )
                            }
                        }
                        "graphAnalytics" -> {
                            // Graph 打字完成/失败分析
                            post {
                                LogUtils.debugInfo(TAG, "[TeXViewH5Bridge] graphAnalytics payload=$payload")
                                // Only the event values success and fail are mapped to callbacks;
                                // any other value is logged and dropped.
                                val event = payload.optString("event")
                                if (event == "success") {
                                    callback?.onGraphTypingComplete()
                                } else if (event == "fail") {
                                    callback?.onGraphLoadError()
                                }
                            }
                        }
                        "setTableScrolling" -> {
                            // H5 通知表格滚动状态
                            post {
                                // A missing scrolling field counts as false before the state goes
                                // to setTableScrolling.
                                val scrolling = payload.optBoolean("scrolling", false)
                                setTableScrolling(scrolling)
                            }
                        }
                        "analytics" -> {
                            // H5 上报分析事件
                            post {
                                // The payload object is handed over as parsed, without reshaping.
                                callback?.onH5Analytics(payload)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Only errors raised while parsing and routing here are caught. The posted
                    // blocks run later on the UI thread, outside this try.
                    LogUtils.debugInfo(TAG, "[TeXViewH5Bridge] postMessage 解析失败: ${e.message}")
                }
            }
        }, "TeXViewH5Bridge")
    }

    private fun setupChromeClient() {
        webChromeClient = object : WebChromeClient() {
            // Returning true marks the message as handled by this client. ERROR-level messages are
            // also reported to Firebase with their text.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // 处理 WebView 控制台日志，用于调试 JS 问题
                val level = consoleMessage.messageLevel()
                val message = consoleMessage.message()

                LogUtils.debugInfo(TAG, "[Console][$level] $message")

                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    FirebaseLogger.logEvent(
                        "texView_console_error", mapOf(
                            "error" to message
                        )
                    )
                }

                return true
            }

            // Progress 100 can arrive before onPageFinished, so page-finish bookkeeping may start
            // here. The url here is the view's current URL, since WebChromeClient has none of its
            // own. The compat flush still waits for onPageFinished or H5 onReady.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    handlePageFinished(view, url)
                }
            }
        }
    }

    /**
     * Page lifecycle and error reporting for whichever page is loaded. shouldInterceptRequest only
     * logs and then returns the default result, so loading itself is not changed.
     */
    private fun setupWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Monitoring and tracking start only when both the view and the URL are known.
                if (view == null || url == null) return
                TeXViewMonitor.onPageStarted(view, url, true)
                perfTracker.onPageStarted(view)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A second call after onProgressChanged is harmless because of the pageFinished
                // guard. The compat flush right after it covers the case where the bridge became
                // ready before the page finished.
                handlePageFinished(view, url)
                flushCompatPayloads()
                LogUtils.debugInfo(TAG, "onPageFinish 页面加载完成: $url")
                callback?.onPageFinished()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val message = "Error loading page: code=${error?.errorCode}, desc=${error?.description}, url=${request?.url}"
                LogUtils.debugInfo(TAG, message)

                FirebaseLogger.logEvent(
                    "texview_received_error",
                    mapOf(
                        "isForMainFrame" to (request?.isForMainFrame?.toString() ?: "unknown"),
                        "isSingleWeb" to true,
                    )
                )
                // Only failures of the main document count as a load error for the perf tracker.
                // Subresource failures are only logged and reported to Firebase.
                if (request?.isForMainFrame == true) {
                    perfTracker.onError("error_main_frame")
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.debugInfo(TAG, "onReceivedHttpError - url: ${request?.url}, statusCode: ${errorResponse?.statusCode}")

                // HTTP errors are reported for both main and sub frames but never marked on the
                // perf tracker.
                FirebaseLogger.logEvent(
                    "texview_received_http_error",
                    mapOf(
                        "isForMainFrame" to (request?.isForMainFrame?.toString() ?: "unknown"),
                        "isSingleWeb" to true,
                    )
                )
            }

            // Runs after the renderer died or was killed; didCrash tells the two apart for the
            // callback. The callback hears about it before cleanup, and the same view instance is
            // then reused rather than replaced.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                // 上报渲染进程终止
                perfTracker.onError("render_process_gone")
                callback?.onRenderProcessGone(detail.didCrash())

                // 重置状态并重建 WebView
                resetAfterRendererGone()
                // prepareReplayAfterRendererGone gates the rebuild; when it returns false the view
                // keeps no live page. When a compat payload is waiting for replay, the compat page
                // is loaded instead of the default one.
                if (compatRecoveryState.prepareReplayAfterRendererGone()) {
                    resetAndLoad(compatRecoveryState.hasPendingReplayPayload())
                } else {
                    LogUtils.debugInfo(TAG, "renderer gone rebuild skipped after max retry")
                }

                // 返回 true 表示已处理，避免应用进程被终止
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                // Every request is logged with its URL, method and frame before the default
                // handling runs.
                LogUtils.debugInfo(TAG, "shouldInterceptRequest - url: ${request?.url}, method: ${request?.method}, isForMainFrame: ${request?.isForMainFrame}")
                return super.shouldInterceptRequest(view, request)
            }
        }
    }

    /**
     * 将 Native 结构化事件（JSONObject）发送到 WebView，调用 window.TexV4.applyEvent(event)
     */
    fun applyEvent(event: JSONObject) {
        // The event's JSON text is spliced in as a JavaScript object literal, for example
        // {"type":"history","payload":{...}}. The window.TexV4 guard turns the call into a no-op
        // when the page has no TexV4 object.
        val script = "window.TexV4 && window.TexV4.applyEvent(${event});"
        runOrQueueScript(script)
    }

    /**
     * Routes a unified click by clickType and ignores types not listed. It runs on the UI thread
     * because the bridge posts it there.
     */
    private fun handleClickPayload(payload: JSONObject) {
        val clickType = payload.optString("clickType")
        when (clickType) {
            "askMore", "askWhy" -> {
                val stepTitle = payload.optString("stepTitle").takeIf { it.isNotEmpty() }
                val stepContent = payload.optString("stepContent").takeIf { it.isNotEmpty() }
                // Missing numbers default to -1 and become null; 0 is a valid value and is kept.
                val questionNumber = payload.optInt("questionNumber", -1).takeIf { it >= 0 }
                val stepNumber = payload.optInt("stepNumber", -1).takeIf { it >= 0 }
                callback?.onH5StepAsk(clickType, stepTitle, stepContent, questionNumber, stepNumber)
            }
            "copyContent" -> {
                // copyContent forwards both content and id, while copyFinalAnswer below always
                // sends a null id.
                callback?.onCopyText(
                    clickType,
                    payload.optString("content").takeIf { it.isNotEmpty() },
                    payload.optString("id").takeIf { it.isNotEmpty() }
                )
            }
            "copyFinalAnswer" -> {
                callback?.onCopyText(
                    clickType,
                    payload.optString("content").takeIf { it.isNotEmpty() },
                    null
                )
            }
            "onUpgradeVipClick" -> callback?.onUpgradeVipClick()
            "otherClick" -> handleOtherClick(payload)
            "jumpGraph" -> {
                // The status falls back from card_status to status to success. For example,
                // {status:"loading"} yields loading, and an empty payload yields success.
                val cardStatus = payload.optString("card_status").takeIf { it.isNotEmpty() }
                    ?: payload.optString("status").takeIf { it.isNotEmpty() }
                    ?: "success"
                callback?.onVideoEntryClick(cardStatus)
            }
        }
    }

    /**
     * Second-level routing for clickType otherClick, keyed by the payload's type field. Unknown
     * types and unknown feedback values do nothing.
     */
    private fun handleOtherClick(payload: JSONObject) {
        when (payload.optString("type")) {
            "openFollowUpHistory" -> {
                callback?.onAskHistoryClick()
            }
            "feedback" -> {
                when (payload.optString("value")) {
                    "positive" -> callback?.onHelpfulSolutionYesClick()
                    "negative" -> callback?.onHelpfulSolutionNoClick()
                    "fillSheet" -> callback?.onHelpfulSolutionTellClick()
                }
            }
            "videoEntry", "jumpGraph", "video" -> {
                val cardStatus = payload.optString("card_status").takeIf { it.isNotEmpty() }
                    ?: payload.optString("status").takeIf { it.isNotEmpty() }
                    ?: "success"
                callback?.onVideoEntryClick(cardStatus)
            }
            // Table 全屏
            "tableFullscreen" -> {
                val content = payload.optString("content")
                callback?.onTableFullscreen(content)
            }
            // Illustration 全屏 / 下载
            "illustrationFullscreen" -> {
                // 优先使用 videoUrl，若无则用 imageUrl
                val url = payload.optString("videoUrl").takeIf { it.isNotEmpty() }
                    ?: payload.optString("imageUrl")
                // With both URL fields missing or empty nothing is sent. Example: {videoUrl:"",
                // imageUrl:"a.png"} opens a.png.
                if (url.isNotEmpty()) {
                    callback?.onIllustrationFullscreen(url)
                }
            }
            // 图片全屏画廊
            "imageGallery" -> {
                // The gallery opens only when index is present. A non-numeric index reads as 0,
                // and an empty url becomes null.
                if (payload.has("index")) {
                    val index = payload.optInt("index", 0)
                    val url = payload.optString("url").takeIf { it.isNotEmpty() }
                    callback?.onImageGalleryClick(index, url)
                }
            }
            "illustrationDownload" -> {
                // 优先使用 videoUrl，若无则用 imageUrl
                val url = payload.optString("videoUrl").takeIf { it.isNotEmpty() }
                    ?: payload.optString("imageUrl")
                if (url.isNotEmpty()) {
                    callback?.onIllustrationDownload(url)
                }
            }
            // Chemistry 全屏 / 复制图片
            "chemistryFullscreen" -> {
                val imageUrl = payload.optString("imageUrl")
                if (imageUrl.isNotEmpty()) {
                    callback?.onChemistryFullscreen(imageUrl)
                }
            }
            "chemistryCopy" -> {
                val imageUrl = payload.optString("imageUrl")
                if (imageUrl.isNotEmpty()) {
                    callback?.onChemistryCopy(imageUrl)
                }
            }
            // 批注选中
            "annoSelect" -> {
                val annoId = payload.optString("annoId")
                if (annoId.isNotEmpty()) {
                    callback?.onAnnotationSelected(annoId)
                }
            }
        }
    }

    /**
     * Interactive graph actions. containerId and scriptContent default to empty strings when
     * absent and are passed through unchanged.
     */
    private fun handleTapPayload(payload: JSONObject) {
        val action = payload.optString("action")
        val containerId = payload.optString("containerId")
        val scriptContent = payload.optString("scriptContent")

        LogUtils.debugInfo(TAG, "[TeXViewH5Bridge] onTap action=$action containerId=$containerId")

        when (action) {
            "legacyGeogebraFullscreen" -> {
                // 旧版 GeoGebra 全屏
                val graphData = payload.optString("graphDataForFullScreen")
                // The graph data is forwarded even when the field is missing and reads as an empty
                // string.
                callback?.onGraphFullScreenClick(graphData)
            }
            "plotlyFullscreen" -> {
                callback?.onPlotlyFullscreen(containerId, scriptContent)
            }
            "jsxgraphFullscreen" -> {
                callback?.onJsxGraphFullscreen(containerId, scriptContent)
            }
        }
    }

    /**
     * 清空所有内容
     */
    fun clear() {
        LogUtils.debugInfo(TAG, "🧹 [clear] 清空H5内容")
        // Marks typing as in progress again, so the flag stays true until the page reports its
        // next typing completion.
        isTypingRendering = true
        runOrQueueScript("window.TexV4 && window.TexV4.clear();")
    }

    /**
     * 设置暗黑模式
     * @param isDark true=暗黑模式，false=亮色模式
     */
    fun updateDarkMode(isDark: Boolean) {
        // isDark is inlined as a true or false literal; the call waits in the queue until the
        // bridge is ready.
        runOrQueueScript("window.TexV4 && window.TexV4.setDarkMode($isDark);")
    }

    /**
     * Switches this view to the compat page. The flags and queue are reset before loading, so
     * scripts meant for the old page are dropped and nothing runs until the new page reports
     * ready.
     */
    fun ensureCompatPageLoaded() {
        // compat 页面已在加载，仅标记 compat 模式
        if (compatLoading.get()) {
            // A second call during the same compat load only sets the mode again; no second load
            // is started.
            compatMode.set(true)
            return
        }

        // The current tracker is cancelled before a compat tracker replaces it, and the new one
        // marks both load start and usage start.
        perfTracker.cancel()
        perfTracker = TeXViewPerfTracker(isCompat = true)

        // 暗黑模式
        val isDark = AppearanceManager.isDarkMode(context)

        pageFinished.set(false)
        bridgeReady.set(false)
        pendingScripts.clear()
        compatLoading.set(true)
        compatMode.set(true)
        perfTracker.onLoadStart()
        perfTracker.markUsageStart()

        // Example query: isDark=true&debug=false&platform=android. A dev server URL from
        // H5DevServerConfig is used when it returns one, and the bundled asset otherwise.
        val query = "isDark=$isDark&debug=${AppConstantInfo.isDebug}&platform=android"
        val baseUrl = H5DevServerConfig.devUrlOrNull("texview.html", query)
            ?: "file:///android_asset/flutter_tex/js/texview/texview.html?$query"
        loadUrl(baseUrl)
    }

    /**
     * 标记开始使用（性能打点）
     */
    fun markUsageStart() {
        perfTracker.markUsageStart()
    }

    /**
     * Dark mode is read once and baked into the URL; changes after loading go through
     * updateDarkMode.
     */
    private fun loadDefaultPage() {
        val isDark = AppearanceManager.isDarkMode(context)
        perfTracker.onLoadStart()
        loadUrl("file:///android_asset/flutter_tex/js/texview_v4/TeXView.html?isDark=$isDark&debug=${AppConstantInfo.isDebug}")
    }

    /**
     * Runs once per load, and repeated calls return early. The monitor is told only when both view
     * and URL are known, while the tracker is told in every case.
     */
    private fun handlePageFinished(view: WebView?, url: String?) {
        if (pageFinished.get()) return

        pageFinished.set(true)
        if (view != null && url != null) {
            TeXViewMonitor.onPageFinished(view, url)
        }
        perfTracker.onPageFinished()
    }

    // ======================== 生命周期回调 ========================

    /**
     * Fragment 页面不可见时调用
     * 用于暂停 WebView
     */
    fun onFragmentPause() {
        // An unattached view is not paused here; onDetachedFromWindow already pauses the view when
        // it leaves the window.
        if (!isAttachedToWindow) return
        onPause()
        LogUtils.debugInfo(TAG, "onFragmentPause - WebView onPause called")
    }

    /**
     * Fragment 页面再次可见时调用
     * 用于恢复 WebView
     */
    fun onFragmentResume() {
        if (!isAttachedToWindow) return
        onResume()
        LogUtils.debugInfo(TAG, "onFragmentResume - WebView onResume called")
    }

    /**
     * Pauses on detach. A failure is logged instead of being thrown out of the view system
     * callback.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            onPause()
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "onDetachedFromWindow error: ${e.message}")
        }
    }

    fun onFragmentDestroyView() {
        // Destruction runs whether or not the view is still attached.
        if (!isAttachedToWindow) LogUtils.debugInfo(TAG, "onFragmentDestroyView - view already detached")

        // After destroyWebView the WebView has been destroyed, so this instance cannot render
        // again.
        destroyWebView()
        LogUtils.debugInfo(TAG, "onFragmentDestroyView - WebView onDestroy called")
    }

    /**
     * 渲染进程异常终止后的 Android 侧清理：
     * WebView 被系统杀掉后其内部资源已失效，尽量少调用方法。
     */
    private fun resetAfterRendererGone() {
        // Lighter than destroyWebView: the view is kept for the rebuild, so JavaScript stays
        // enabled and destroy is not called. All calls share one try because the renderer is
        // already gone.
        try {
            perfTracker.cancel()
            TeXViewMonitor.onWebViewDestroy(this)
            // 清空挂起脚本，避免再执行到不可用页面
            pendingScripts.clear()

            // 停止加载并清除资源
            stopLoading()
            clearFormData()
            clearHistory()
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "reset after renderer gone error: ${e.message}")
        }
    }

    /**
     * Teardown order: the selection is cleared while JavaScript still runs, pending scripts are
     * dropped, JavaScript is disabled, loading stops, form data and history are cleared, and
     * destroy comes last. Any exception stops the remaining steps and is only logged.
     */
    private fun destroyWebView() {
        try {
            perfTracker.cancel()
            TeXViewMonitor.onWebViewDestroy(this)
            // ✅ 清除所有选择，避免残留 ActionMode
            try {
                clearFocus()
                // This needs JavaScript enabled, so it runs before JavaScript is switched off.
                // Failures are ignored so the teardown continues.
                evaluateJavascript("if(window.getSelection){window.getSelection().removeAllRanges();}", null)
            } catch (_: Throwable) {
            }

            // ✅ 清空挂起脚本，避免 destroy 后仍然执行
            pendingScripts.clear()

            // 关闭 JavaScript（防止 destroy 后继续执行 JS）
            settings.javaScriptEnabled = false

            // 停止加载
            stopLoading()

            // 清除表单数据
            clearFormData()

            // 清除浏览历史
            clearHistory()

            // ✅ 最后执行 destroy
            destroy()
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "removeView error: ${e.message}")
        }
    }

    /**
     * Central gate for native-to-page calls: a script runs now if the page reported ready, and is
     * appended to the queue otherwise. Compat payloads do not use it; they go through
     * flushCompatPayloads.
     */
    private fun runOrQueueScript(script: String) {
        if (bridgeReady.get()) {
            evaluateJavascript(script, null)
        } else {
            pendingScripts.add(script)
        }
    }

    /**
     * poll removes each script before it runs, so every queued script is evaluated exactly once,
     * in insertion order.
     */
    private fun flushPendingScripts() {
        while (true) {
            val script = pendingScripts.poll() ?: break
            evaluateJavascript(script, null)
        }
    }

    // ======================== 兼容旧行为的 compat API ========================

    /**
     * 以旧页面的数据注入形态渲染历史内容。
     */
    fun renderCompatHistorySolveContent(solveContent: JSONObject, monitorDispatch: Boolean = false) {
        // The serialised payload becomes the pending init in the recovery state, and a flush is
        // attempted. If the compat page or bridge is not ready, the next onPageFinished or H5
        // onReady sends it. With monitorDispatch, onCompatSolveContentDispatched fires when it is
        // sent.
        isTypingRendering = true
        val payloadJson = solveContent.toString()
        compatRecoveryState.setPendingInit(payloadJson, monitorDispatch)
        flushCompatPayloads()
    }

    /**
     * 通知 H5 流式输出结束
     */
    fun notifyStreamDone() {
        // When setStreamDone is missing, console.error is called, so the console handler above
        // logs the miss at ERROR level and reports it to Firebase.
        val script = "(function(){try{if(typeof window.setStreamDone==='function'){window.setStreamDone();}else{console.error('setStreamDone is unavailable');}}catch(e){console.error('notifyStreamDone error',e);}})();"
        runOrQueueScript(script)
    }

    fun renderCompatStreamSolveContent(solveContent: JSONObject, monitorDispatch: Boolean = false) {
        isTypingRendering = true
        val payloadJson = solveContent.toString()
        // Same flow as the history variant, but recorded as a pending update, which a flush sends
        // after any pending init.
        compatRecoveryState.setPendingUpdate(payloadJson, monitorDispatch)
        flushCompatPayloads()
    }

    /**
     * 将 V9 SolvingData 转换为 H5 期望的数据格式并渲染
     *
     * V9 数据结构:
     * - questionsStepStyle.data.questions[] → QuestionData[]
     * - finalAnswer.data.content → String
     * - answerChemistryPic.data → { contentImages[], placeholderImage }
     *
     * H5 期望格式 (texView_v4 Payload):
     * - questions: [{ id, title, body, steps: [{ id, title, body, contents: [String] }] }]
     * - finalAnswer: String
     * - answerChemistryPic: { contentImages[], placeholderImage }
     */
    fun renderV9SolvingData(solvingData: V9SolvingData) {
        LogUtils.debugInfo(TAG, "📚 [renderV9SolvingData] 开始渲染 V9 数据")

        isTypingRendering = true

        try {
            // Conversion happens inside the try, so an exception from it, including a graph result
            // that is not valid JSON, is logged and nothing is sent.
            val historyPayload = convertV9ToHistoryPayload(solvingData)

            // Wrapped as an event of type history for the default page's applyEvent; it waits in
            // the queue until the bridge is ready.
            val event = JSONObject().apply {
                put("type", "history")
                put("payload", historyPayload)
            }

            val questionsCount = historyPayload.optJSONArray("questions")?.length() ?: 0
            val finalAnswer = historyPayload.optString("finalAnswer")
            LogUtils.debugInfo(
                TAG,
                "📚 [renderV9SolvingData] 发送历史数据: questionsCount=$questionsCount, hasFinalAnswer=${finalAnswer.isNotEmpty()}"
            )

            applyEvent(event)

        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "❌ [renderV9SolvingData] 渲染失败: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 请求 H5 上报当前渲染状态。
     */
    fun reportCurrentRenderState() {
        // No result is read back here, and a missing function is skipped without a console error.
        val script = "(function(){try{if(typeof window.reportCurrentRenderState==='function'){window.reportCurrentRenderState();}}catch(e){console.error('reportCurrentRenderState error',e);}})();"
        runOrQueueScript(script)
    }

    /**
     * Sends pending compat payloads only when compat mode, page finished and bridge ready all hold
     * together. It is called from onPageFinished, from H5 onReady and after each new payload, so
     * whichever of these happens last triggers the send.
     */
    private fun flushCompatPayloads() {
        if (!compatMode.get() || !pageFinished.get() || !bridgeReady.get()) return

        // Within one flush the init is sent before the update.
        compatRecoveryState.consumePendingInit()?.let { payload ->
            val payloadJson = JSONObject.quote(payload.content)
            // The payload is quoted as a JavaScript string literal and turned back into an object
            // by JSON.parse in the page, so quotes and newlines inside it cannot break the script.
            // Example: content {"a":1} becomes the literal "{\"a\":1}".
            evaluateJavascript(
                "(function(){try{if(typeof window.initTexView==='function'){window.initTexView(JSON.parse($payloadJson));}else{console.error('initTexView is unavailable');}}catch(e){console.error('renderCompatHistorySolveContent error',e);}})();",
                null
            )
            if (payload.monitorDispatch) {
                callback?.onCompatSolveContentDispatched()
            }
        }

        // The update is sent after the init of the same flush, if any.
        compatRecoveryState.consumePendingUpdate()?.let { payload ->
            val payloadJson = JSONObject.quote(payload.content)
            // Prefers updateTexView and falls back to initTexView when the page has no update
            // function.
            evaluateJavascript(
                "(function(){try{if(typeof window.updateTexView==='function'){window.updateTexView(JSON.parse($payloadJson));}else if(typeof window.initTexView==='function'){window.initTexView(JSON.parse($payloadJson));}else{console.error('updateTexView/initTexView are unavailable');}}catch(e){console.error('renderCompatStreamSolveContent error',e);}})();",
                null
            )
            // The dispatch callback fires per payload, so one flush can report twice.
            if (payload.monitorDispatch) {
                callback?.onCompatSolveContentDispatched()
            }
        }
    }

    /**
     * 将 V9 数据转换为统一 payload（含 questions + finalAnswer + answerChemistryPic + graphContent）。
     * graphContent 由 parseAndBuildGraphData 构建，失败时使用原始图表内容。
     */
    fun convertV9ToHistoryPayload(solvingData: V9SolvingData): JSONObject {
        // Builds the history payload for the default page. questions and finalAnswer are always
        // written, possibly empty; answerChemistryPic and graphContent only when their source data
        // exists; renderType closes the payload.
        val payload = JSONObject()

        // 转换 questions (questionsStepStyle)
        val questionsArray = JSONArray()
        val questions = solvingData.questionsStepStyle?.data?.questions

        // Null questions leave an empty questions array.
        if (questions != null) {
            for ((qIndex, q) in questions.withIndex()) {
                val questionJson = JSONObject()
                // IDs include the index so they stay distinct when numbers repeat: number 3 at
                // index 0 gives q_3_0, and no number at index 2 gives q2.
                val qId = if (q.number != null) "q_${q.number}_$qIndex" else "q$qIndex"
                questionJson.put("id", qId)
                // The title falls back to the number, then to a 1-based label: index 2 with
                // neither gives Question 3.
                val qTitle = q.title ?: q.number ?: "Question ${qIndex + 1}"
                questionJson.put("title", qTitle)
                // The question body repeats its title.
                questionJson.put("body", qTitle)

                // 转换 steps
                val stepsArray = JSONArray()
                // Null steps leave an empty steps array for this question.
                q.steps?.forEachIndexed { sIndex, step ->
                    val (stepTitle, stepBody) = splitStepTitleContent(step)
                    // Number 2 in question 0, step 1 gives step_2_0_1; without a number the same
                    // step gives step_0_1.
                    val contentId = if (step.number != null) {
                        "step_${step.number}_${qIndex}_$sIndex"
                    } else {
                        "step_${qIndex}_$sIndex"
                    }
                    val stepJson = JSONObject()
                    stepJson.put("id", contentId)
                    stepJson.put("title", stepTitle)
                    stepJson.put("body", stepBody)
                    // contents holds exactly one element, the step body.
                    val stepContents = JSONArray()
                    stepContents.put(stepBody)
                    stepJson.put("contents", stepContents)
                    stepsArray.put(stepJson)
                }
                questionJson.put("steps", stepsArray)
                questionsArray.put(questionJson)
            }
        }
        payload.put("questions", questionsArray)

        // 添加 finalAnswer
        val finalAnswerContent = solvingData.finalAnswer?.data?.content?.trim() ?: ""
        // Filled only when the final answer contains a graph block.
        var rawGraphContent: String? = null
        val finalAnswerRaw = if (finalAnswerContent.isNotEmpty()) {
            // Without DOTALL, the dot stops at line breaks, so only a graph block that sits on one
            // line is matched. The first match's inner text is kept, while replace removes every
            // match.
            val graphRegex = Regex("<graph>(.*?)</graph>")
            val graphMatch = graphRegex.find(finalAnswerContent)
            if (graphMatch != null) {
                rawGraphContent = graphMatch.groups[1]?.value
                LogUtils.debugInfo(
                    TAG,
                    "📚 [convertV9ToHistoryPayload] 检测到图表内容，长度=${rawGraphContent?.length ?: 0}"
                )
                // Example: Answer\n<graph>x</graph> leaves rawGraphContent as x and the answer
                // text as Answer.
                graphRegex.replace(finalAnswerContent, "").trim()
            } else {
                finalAnswerContent
            }
        } else {
            finalAnswerContent
        }
        // The answer text passes through header stripping before it is stored.
        payload.put("finalAnswer", stripFinalAnswerHeader(finalAnswerRaw))

        // 转换 answerChemistryPic
        val answerChemistryPic = solvingData.answerChemistryPic
        // The chemistry data is read as a map. placeholderImage is copied only when non-null;
        // contentImages keeps only non-blank strings and is always written, possibly empty.
        if (answerChemistryPic != null && answerChemistryPic.data != null) {
            val chemistryData = JSONObject()
            if (answerChemistryPic.data["placeholderImage"] != null) {
                chemistryData.put("placeholderImage", answerChemistryPic.data["placeholderImage"])
            }
            val imagesArray = JSONArray()
            (answerChemistryPic.data["contentImages"] as? List<*>)?.forEach { url ->
                if (url is String && url.isNotBlank()) {
                    imagesArray.put(url)
                }
            }
            chemistryData.put("contentImages", imagesArray)
            payload.put("answerChemistryPic", chemistryData)
        }

        // 图表内容：parseAndBuildGraphData 构建完整 GraphData
        if (rawGraphContent != null) {
            @Suppress("SENSELESS_COMPARISON")
            if (context != null) {
                // 宽度：屏幕宽度减去 48dp
                val graphWidth = context.resources.displayMetrics.widthPixels - 48.getDp()
                // The graph width is the screen width in pixels minus 48.getDp(), and the same
                // value fills both size arguments of parseAndBuildGraphData.
                val language = LanguageUtil.getLanguage()
                val fullGraphData = App.appResolveDetailViewModelV2.parseAndBuildGraphData(
                    "<graph>$rawGraphContent</graph>",
                    graphWidth,
                    graphWidth,
                    language
                )
                // A non-null result is parsed into a JSONObject, so graphContent is an object. On
                // null the raw inner graph text is stored as a string instead.
                if (fullGraphData != null) {
                    payload.put("graphContent", JSONObject(fullGraphData))
                    LogUtils.debugInfo(TAG, "📚 [convertV9ToHistoryPayload] 已构建完整 GraphData，包含 width=$graphWidth, language=$language")
                } else {
                    payload.put("graphContent", rawGraphContent)
                    LogUtils.debugInfo(TAG, "⚠️ [convertV9ToHistoryPayload] parseAndBuildGraphData 返回 null，使用原始 graphContent")
                }
            } else {
                payload.put("graphContent", rawGraphContent)
                LogUtils.debugInfo(TAG, "⚠️ [convertV9ToHistoryPayload] context 为空，使用原始 graphContent")
            }
        }

        // Marks the payload as a history render for the page.
        payload.put("renderType", "HISTORY")
        return payload
    }

    /**
     * Drops a leading header line such as Final Answer: from the answer. Only one leading newline
     * is removed before the first line is checked. The marker match ignores case and leading
     * spaces on that line. Example: \nFinal Answer:\n x = 2 returns x = 2.
     */
    private fun stripFinalAnswerHeader(finalAnswer: String): String {
        if (finalAnswer.isEmpty()) return finalAnswer
        // 第一步：如果字符串以 "\n" 开头，先移除掉开头的换行
        var workingString = finalAnswer
        if (workingString.startsWith("\n")) {
            workingString = workingString.replaceFirst("\n", "")
        }
        // 从第一个 "\n" 分割，取第二部分
        val lines = workingString.split("\n", limit = 2)
        // With no newline there is no separate header, so the input is returned unchanged.
        if (lines.size < 2) {
            return finalAnswer
        }
        val header = lines[0]
        val content = lines[1]
        // 检查标题行是否以特定标记开头
        val markers = listOf(
            "Final Answer",
            "final answer",
            "FINAL ANSWER",
            "最终答案",
            "答案",
            "Answer",
            "answer"
        )
        for (marker in markers) {
            // This is a prefix test, so a first line such as Answers: also counts as a header.
            if (header.trim().startsWith(marker, ignoreCase = true)) {
                return content.trim()
            }
        }
        // 如果不包含标记，返回原始内容（保留 \n）
        return finalAnswer
    }

    /**
     * Splits a step into title and body. An explicit title wins and the content is kept whole;
     * otherwise a multi-line content gives its first line as the title. Example: content Step 1\n
     * x=2 gives (Step 1, x=2); single-line content gives an empty title and the content as body.
     */
    private fun splitStepTitleContent(step: V9Step): Pair<String, String> {
        val title = step.title?.trim() ?: ""
        val content = step.content?.trim() ?: ""
        if (title.isNotEmpty()) {
            return Pair(title, content)
        }
        if (content.isNotEmpty() && content.contains("\n")) {
            val parts = content.split("\n", limit = 2)
            val first = parts[0].trim()
            val rest = if (parts.size > 1) parts[1].trim() else ""
            return Pair(first, rest)
        }
        return Pair("", content)
    }

    /**
     * 获取指定步骤的内容文本，结果去除首尾引号并还原换行
     */
    fun getStepContentText(stepId: String, callback: (String) -> Unit) {
        // stepId is quoted into a JavaScript string literal. This call evaluates at once rather
        // than through runOrQueueScript, and the callback runs when WebView delivers the result.
        val script = "window.TexV4 && window.TexV4.getStepContentText(${JSONObject.quote(stepId)});"
        // WebView returns the value as JSON text, so a string comes back in quotes with escaped
        // newlines. trimAndUnquote decodes it, and a null decode becomes an empty string.
        evaluateJavascript(script) { result ->
            callback(result.trimAndUnquote() ?: "")
        }
    }

    /**
     * 设置 i18n 文案，直接调用 window.TexV4.setI18nStrings。
     * bridge 未就绪时脚本会排队，就绪后执行。
     */
    fun setI18nStrings(i18nStrings: Map<String, String>) {
        // The map becomes a JSON object literal inlined into the script.
        val json = JSONObject(i18nStrings).toString()
        runOrQueueScript("window.TexV4 && window.TexV4.setI18nStrings($json);")
        LogUtils.debugInfo(TAG, "setI18nStrings: $json")
    }

    /**
     * 显示最终答案呼吸灯动画
     */
    fun showFinalAnswerBreathingLight() {
        runOrQueueScript("window.TexV4 && window.TexV4.showFinalAnswerBreathingLight();")
        LogUtils.debugInfo(TAG, "showFinalAnswerBreathingLight: 调用 WebView 显示呼吸灯")
    }

    /**
     * 停止最终答案呼吸灯动画
     */
    fun stopFinalAnswerBreathingLight() {
        runOrQueueScript("window.TexV4 && window.TexV4.stopFinalAnswerBreathingLight();")
        LogUtils.debugInfo(TAG, "stopFinalAnswerBreathingLight: 调用 WebView 停止呼吸灯")
    }

    /**
     * 更新追问历史可见性
     * @param visible true=显示追问历史，false=隐藏
     */
    fun createAskHistory(visible: Boolean = true) {
        // In compat mode visible is inlined as true or false. If the page has no
        // setFollowUpHistoryVisible yet, the value is kept in a window global.
        if (compatMode.get()) {
            // compat 模式直接调用 texview.js 导出函数
            runOrQueueScript(
                "(function(){" +
                "var v=$visible;" +
                "if(typeof window.setFollowUpHistoryVisible==='function'){window.setFollowUpHistoryVisible(v);}" +
                "else{window.__followUpHistoryVisible=v;}" +
                "})()"
            )
        } else {
            // 非 compat 模式走 applyEvent
            val event = JSONObject().apply {
                put("type", "ask_history_create")
                put("visible", visible)
            }
            applyEvent(event)
        }
    }

    /**
     * 更新 helpful solution 反馈状态
     * @param feedback 当前反馈状态
     */
    fun updateHelpfulSolutionFeedback(feedback: String) {
        // The feedback text is quoted as a JavaScript string literal, and nothing happens when
        // setFeedbackState is missing.
        if (compatMode.get()) {
            // The compat branch goes through runOrQueueScript, so it is queued until the bridge
            // is ready.
            runOrQueueScript(
                "(function(){if(typeof window.setFeedbackState==='function'){window.setFeedbackState(${JSONObject.quote(feedback)});}})();"
            )
        } else {
            // The default page receives the feedback as a helpful_solution_update event.
            val event = JSONObject().apply {
                put("type", "helpful_solution_update")
                put("feedback", feedback)
            }
            applyEvent(event)
        }
        LogUtils.debugInfo(TAG, "updateHelpfulSolutionFeedback: feedback=$feedback, compatMode=${compatMode.get()}")
    }

    /**
     * 创建 helpful solution 组件
     * @param feedback 当前反馈状态
     */
    fun createHelpfulSolution(feedback: String = "") {
        // Always goes through applyEvent, in compat mode as well.
        val event = JSONObject().apply {
            put("type", "helpful_solution_create")
            put("feedback", feedback)
        }
        applyEvent(event)
        LogUtils.debugInfo(TAG, "createHelpfulSolution: feedback=$feedback")
    }

    /**
     * 显示/隐藏升级 VIP 按钮
     * @param visible true=显示，false=隐藏
     */
    fun createUpgradeVip(visible: Boolean = true) {
        // Same pattern as createAskHistory: a direct window call in compat mode, with the value
        // kept in a window global when setUpgradeVipVisible is missing.
        if (compatMode.get()) {
            // compat 模式直接调用 texview.js 导出函数
            runOrQueueScript(
                "(function(){" +
                "var v=$visible;" +
                "if(typeof window.setUpgradeVipVisible==='function'){window.setUpgradeVipVisible(v);}" +
                "else{window.__upgradeVipVisible=v;}" +
                "})()"
            )
        } else {
            // 非 compat 模式走 applyEvent
            val event = JSONObject().apply {
                put("type", "upgrade_vip_create")
                put("visible", visible)
            }
            applyEvent(event)
        }
        LogUtils.debugInfo(TAG, "createUpgradeVip: visible=$visible, compat=${compatMode.get()}")
    }

    /**
     * 滚动到底部
     * @param force 当前未使用
     */
    fun scrollToBottom(force: Boolean = false) {
        // The page performs the scroll, so it waits until the bridge is ready.
        val script = "window.TexV4 && window.TexV4.scrollToBottom();"
        runOrQueueScript(script)
        LogUtils.debugInfo(TAG, "scrollToBottom: 调用JS滚动到底部")
    }

    /**
     * 滚动到顶部
     */
    fun scrollToTop() {
        val script = "window.TexV4 && window.TexV4.scrollToTop();"
        runOrQueueScript(script)
        LogUtils.debugInfo(TAG, "scrollToTop: 调用JS滚动到顶部")
    }

    /**
     * 按指定距离滚动
     * @param deltaY 滚动距离（像素）
     */
    fun scrollBy(deltaY: Int) {
        // A single-argument overload: View.scrollBy(x, y) still scrolls the view itself, while
        // this asks the page to scroll by deltaY.
        val script = "window.TexV4 && window.TexV4.scrollBy($deltaY);"
        runOrQueueScript(script)
        LogUtils.debugInfo(TAG, "scrollBy: 调用JS滚动距离=$deltaY")
    }

    /**
     * 通知 WebView 选中指定批注
     * @param annoId 批注 ID；为空白时不处理
     * @param shouldScroll 是否滚动到该批注位置
     */
    fun selectAnnotation(annoId: String, shouldScroll: Boolean = true) {
        // A blank id sends no script and logs nothing.
        if (annoId.isBlank()) return
        // quote yields a JavaScript string literal with quotes and backslashes escaped;
        // shouldScroll is inlined as true or false.
        val quotedId = JSONObject.quote(annoId)
        runOrQueueScript(
            "(function(){if(typeof window.selectAnnotation==='function'){" +
            "window.selectAnnotation($quotedId,$shouldScroll);" +
            "}})();"
        )
        LogUtils.debugInfo(TAG, "selectAnnotation: annoId=$annoId, shouldScroll=$shouldScroll")
    }

    companion object {
        private const val TAG = "teXView4"
        /**
         * Name of the window object through which the page calls the NativeBridge methods above.
         */
        private const val BRIDGE_NAME = "NativeBridge"

        /**
         * Example: the result "\"a\\nb\"" becomes a, a real newline, then b. The result is decoded
         * as a JSON value, so every escape is restored, and a null result gives null.
         */
        private fun String?.trimAndUnquote(): String? {
            // A null result returns null at once, and surrounding whitespace is trimmed before
            // decoding.
            val raw = this?.trim() ?: return null
            return try {
                // Wrapping the text in brackets lets JSONArray parse any single JSON value,
                // including a bare string, number or boolean. JSON null maps to Kotlin null, and
                // numbers or booleans come back as their text.
                JSONArray("[$raw]").opt(0)?.takeIf { it != JSONObject.NULL }?.toString()
            } catch (e: Exception) {
                // Fallback for text that is not valid JSON: only surrounding quotes are removed
                // and \n sequences become newlines, while other escapes stay as they are.
                raw.removeSurrounding("\"").replace("\\n", "\n")
            }
        }
    }
}
