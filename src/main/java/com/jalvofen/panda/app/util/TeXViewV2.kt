/*
 * Hosts a JavaScript formula renderer in a WebView. It loads a bundled HTML page and drives it by
 * evaluating `window.TexV2` calls, and it receives events back through a JavaScript interface
 * registered as "NativeBridge". Commands sent before the page reports onReady wait in
 * pendingScripts and are flushed in order on the view's thread. Later commands run at once. Bridge
 * events are posted to the view's thread before they update state or reach Callback. The
 * scroll-boundary and content-height reports from the page drive the touch handling that decides
 * whether a parent may intercept drags. Downward or horizontal drags switch off auto-scroll, which
 * scrollToBottom respects unless forced.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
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
import androidx.annotation.RequiresApi
import com.jalvofen.libbase.ext.util.px2dp
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.preference.Preferences
import org.json.JSONObject
import org.json.JSONTokener
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

@SuppressLint("SetJavaScriptEnabled")
class TeXViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /**
     * Every method has an empty default body, so an implementer overrides only the events it
     * needs. The bridge invokes each one inside post, so it runs on the view's thread.
     */
    interface Callback {
        fun onStepAskClick(titleStepId: String?, titleContent: String?, contentStepId: String?) {}

        // js容器加载完成得回调
        fun onReady() {
        }

        // 渲染区域高度改变得回调
        fun onHeightChange(height: Int) {
        }

        /**
         * stepHeight is passed through from the page without conversion.
         */
        fun onStepAsk(qid: String?, stepId: String?, title: String?, content: String?, stepHeight: Int) {

        }

        fun onStepComplete() {

        }

        fun onTypingComplete() {

        }

        fun onReAnswerClick() {

        }
    }

    /**
     * When null, bridge events still update internal state, but nothing is forwarded.
     */
    var callback: Callback? = null

    /**
     * Both onProgressChanged at 100 and onPageFinished call onPageLoaded, and this flag lets only
     * the first reach TeXViewMonitor. Nothing resets it.
     */
    private val pageLoaded = AtomicBoolean(false)
    /**
     * Written only from the page's onContentHeightStatus report. onTouchEvent reads it to choose
     * between inner scrolling and letting the parent take the gesture.
     */
    var contentHeightExceedsMax = false
        private set
    private var touchStartY = 0f
    private var touchStartX = 0f
    /**
     * atTop and atBottom mirror the page's last onScrollBoundaryChanged report. atTop starts true
     * from init, before any report arrives.
     */
    private var atTop = false
    private var atBottom = false
    /**
     * True at construction and after clear(). It becomes false when the page reports
     * onTypingComplete. Nothing in this class reads it.
     */
    var isTypingRendering = true
    private var intercepting = false  // 记录是否正在拦截触摸
    /**
     * Compared against raw MotionEvent coordinate deltas, so a drag counts only once it moves more
     * than 3 on the dominant axis.
     */
    private val touchSlop = 3
    /**
     * Cleared by disableAutoScroll during user drags. Set again by resetAutoScroll,
     * setAutoScrollEnabled or a bottom-boundary report from the page.
     */
    private var autoScrollEnabled = true

    /**
     * First read happens in loadTexViewPage during init, so the preference is read once per
     * instance. A later change to "gl_max_size" does not affect an existing view.
     */
    private val maxHeight: Int by lazy {
        computeMaxHeight(this)
    }
    private val bridgeReady = AtomicBoolean(false)
    /**
     * Holds script strings issued while bridgeReady is false. The queue is thread-safe because
     * callers are not confined to one thread.
     */
    private val pendingScripts = ConcurrentLinkedQueue<String>()

    /**
     * Placed after the field declarations so that bridgeReady, pendingScripts and pageLoaded are
     * initialised before setupWebView can queue scripts or load the page.
     */
    init {
        setupWebView()
        atTop = true
    }

    /**
     * Above API 29 the default is 16300, so with no stored preference it becomes 16200 before
     * px2dp; otherwise 8100 becomes 8000. A stored "gl_max_size" replaces the default but still
     * has 100 subtracted.
     */
    private fun computeMaxHeight(v: TeXViewV2): Int {
        val defaultMaxSize = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) 16300 else 8100

        val maxSize = Preferences.global.getInt(
            "gl_max_size",
            defaultMaxSize
        ) - 100
        return px2dp(v, maxSize)
    }

    fun isAutoScrollEnabled(): Boolean = autoScrollEnabled

    /**
     * Only changes the native flag. The page is not told, and the flag takes effect the next time
     * scrollToBottom checks it.
     */
    fun setAutoScrollEnabled(enabled: Boolean) {
        autoScrollEnabled = enabled
        LogUtils.debugInfo(TAG, "autoScrollEnabled -> $enabled")
    }

    fun updateDarkMode(isDark: Boolean) {
        // The Boolean interpolates as a bare true or false literal. The `window.TexV2 &&` guard
        // turns the call into a no-op if the page has not defined the object.
        evaluateOrQueue("window.TexV2 && window.TexV2.setDarkMode($isDark);")
    }

    fun initOptions(options: JSONObject) {
        // JSONObject.toString produces JSON, which is inlined directly as a JavaScript object
        // literal argument.
        evaluateOrQueue("window.TexV2 && window.TexV2.init($options);")
    }

    fun applyEvent(event: JSONObject) {
        evaluateOrQueue("window.TexV2 && window.TexV2.applyEvent($event);")
    }

    /**
     * Resetting isTypingRendering here means it stays true until the page sends the next
     * onTypingComplete.
     */
    fun clear() {
        LogUtils.debugInfo(TAG, "🧹 [clear] 清空H5内容")
        isTypingRendering = true
        evaluateOrQueue("window.TexV2 && window.TexV2.clear();")
    }

    private fun deliverJsString(callback: (String) -> Unit, raw: String?) {
        // evaluateJavascript hands back a JSON-encoded value. It is decoded as JSON, so a raw
        // `"a\nb"` becomes a, a newline, then b, and every other escape is resolved too.
        // A null, non-string or undecodable result becomes "".
        val decoded = raw?.let { runCatching { JSONTokener(it).nextValue() }.getOrNull() }
        val cleaned = decoded as? String ?: ""
        callback(cleaned)
    }

    /**
     * Unlike the other commands, this one bypasses the pending queue. If TexV2 is missing, the
     * expression yields undefined, which arrives as "null"; that decodes to JSONObject.NULL, not a
     * String, so the callback gets "". JSONObject.quote turns stepId into an escaped string
     * literal.
     */
    fun getStepContentText(stepId: String, callback: (String) -> Unit) {
        evaluateJavascript("window.TexV2 && window.TexV2.getStepContentText(${JSONObject.quote(stepId)});") { value ->
            deliverJsString(callback, value)
        }
    }

    /**
     * 销毁 WebView：清空待执行脚本、关闭 JS、停止加载、清理表单与历史后释放
     */
    private fun destroyWebView() {
        // The monitor is notified first. Clearing the queue and disabling JavaScript before
        // destroy stops queued commands from running later. Any exception is logged and swallowed,
        // so callers never see a failure.
        try {
            TeXViewMonitor.onWebViewDestroy(this)
            pendingScripts.clear()
            settings.javaScriptEnabled = false
            stopLoading()
            clearFormData()
            clearHistory()
            destroy()
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG_TEX_VIEW, "removeView error: ${e.message}")
        }
    }

    fun setI18nStrings(i18nStrings: Map<String, String>) {
        // The map becomes a JSON object whose keys and values are strings, inlined as the call
        // argument.
        val jsonStr = JSONObject(i18nStrings).toString()
        evaluateOrQueue("window.TexV2 && window.TexV2.setI18nStrings($jsonStr);")
        LogUtils.debugInfo(TAG, "setI18nStrings: $jsonStr")
    }

    fun setReAnswerVisible(visible: Boolean) {
        evaluateOrQueue("window.TexV2 && window.TexV2.setReAnswerVisible($visible);")
        LogUtils.debugInfo(TAG, "setReAnswerVisible: $visible")
    }

    /**
     * Drains the queue in insertion order until poll returns null. Each script is evaluated
     * without a result callback.
     */
    private fun flushPendingScripts() {
        while (true) {
            val script = pendingScripts.poll() ?: break
            evaluateJavascript(script, null)
        }
    }

    /**
     * With the bridge not ready, a script is only queued, so it runs after every script queued
     * before it once onReady arrives.
     */
    private fun evaluateOrQueue(script: String) {
        if (bridgeReady.get()) {
            evaluateJavascript(script, null)
        } else {
            pendingScripts.add(script)
        }
    }

    private fun loadTexViewPage() {
        val isDarkMode = AppearanceManager.isDarkMode(context)
        // The page receives the computed maxHeight, the current dark-mode state and the debug flag
        // as query parameters. Later dark-mode changes go through updateDarkMode instead.
        loadUrl("file:///android_asset/flutter_tex/js/texview_v2/TeXView.html?maxHeight=$maxHeight&isDark=$isDarkMode&debug=${AppConstantInfo.isDebug}")
    }

    /**
     * Settings, clients and the bridge object are all set up before loadUrl. Interfaces added with
     * addJavascriptInterface appear only on pages loaded afterwards, so the first page can call
     * NativeBridge.
     */
    private fun setupWebView() {
        configureWebSettings()
        setupWebViewClient()
        setupChromeClient()
        addNativeBridge()
        loadTexViewPage()
    }

    private fun addNativeBridge() {
        // Methods on this object are called by the page off the view's thread, so each handler
        // that touches view state or Callback wraps its work in post.
        addJavascriptInterface(object {
            @JavascriptInterface
            fun onStepAsk(
                qid: String?,
                stepId: String?,
                askTitle: String?,
                askContent: String?,
                stepHeight: Int
            ) {
                post {
                    callback?.onStepAsk(qid, stepId, askTitle, askContent, stepHeight)
                }
            }

            @JavascriptInterface
            fun onStepAskClick(
                titleStepId: String?,
                titleContent: String?,
                contentStepId: String?
            ) {
                post {
                    LogUtils.debugInfo(
                        TAG,
                        "onStepAskClick: titleStepId=$titleStepId, contentStepId=$contentStepId"
                    )
                    callback?.onStepAskClick(titleStepId, titleContent, contentStepId)
                }
            }

            @JavascriptInterface
            fun onReAnswerClick() {
                post {
                    callback?.onReAnswerClick()
                }
            }

            @JavascriptInterface
            fun onScrollBoundaryChanged(isAtTop: Boolean, isAtBottom: Boolean) {
                post {
                    // The boundary flags are updated before any later touch event can read them,
                    // because both the update and touch handling run on the view's thread.
                    this@TeXViewV2.atTop = isAtTop
                    this@TeXViewV2.atBottom = isAtBottom
                    // A report that the page is at the bottom turns auto-scroll back on, undoing a
                    // disable caused by a downward drag.
                    if (isAtBottom) autoScrollEnabled = true
                    LogUtils.debugInfo(TAG, "📜 [Scroll] 边界状态: isAtTop=$isAtTop, isAtBottom=$isAtBottom")
                }
            }

            @JavascriptInterface
            fun onTypingComplete() {
                post {
                    isTypingRendering = false
                    callback?.onTypingComplete()
                }
            }

            @JavascriptInterface
            fun onStepComplete() {
                post {
                    callback?.onStepComplete()
                }
            }

            @JavascriptInterface
            fun onPerformanceMark(name: String, timeMs: Double) {
                // Runs without post, directly on the bridge thread. A mark above 3000 ms is also
                // reported, with time_ms truncated; for example, 3200.7 is sent as 3200.
                val timeMsStr = String.format("%.2f", timeMs)
                LogUtils.debugInfo(TAG, "⏱️ [Perf] $name: ${timeMsStr}ms")
                // 超过 3 秒的性能问题上报到 Firebase
                if (timeMs > 3000) {
                    FirebaseLogger.logEvent(
                        "webview_perf_slow",
                        mapOf("mark" to name, "time_ms" to timeMs.toInt())
                    )
                }
            }

            @JavascriptInterface
            fun onReady() {
                post {
                    // The flag is set before flushing, so scripts issued from here on bypass the
                    // queue. Callback.onReady runs after the flush, so anything it sends executes
                    // after the queued commands.
                    bridgeReady.set(true)
                    flushPendingScripts()
                    callback?.onReady()
                }
            }

            @JavascriptInterface
            fun onHeightChange(height: Int) {
                post {
                    callback?.onHeightChange(height)
                }
            }

            @JavascriptInterface
            fun onContentHeightStatus(
                exceedsMax: Boolean,
                contentHeight: Int,
                maxHeight: Int
            ) {
                post {
                    // Exceeding the limit forces the scrollbar on, but a later false report does
                    // not turn it off here.
                    this@TeXViewV2.contentHeightExceedsMax = exceedsMax
                    LogUtils.debugInfo(
                        TAG,
                        "📏 [onContentHeightStatus] JS回调 - exceedsMax=$exceedsMax, contentHeight=$contentHeight, maxHeight=$maxHeight, 需要内部滚动=$exceedsMax"
                    )
                    if (exceedsMax) {
                        // 强制启用滚动条
                        isVerticalScrollBarEnabled = true
                    }
                }
            }
        }, "NativeBridge")
    }

    private fun setupChromeClient() {
        webChromeClient = object : WebChromeClient() {
            // Returning true marks every console message as handled. Only ERROR-level messages are
            // also reported as an event.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                val level = consoleMessage.messageLevel()
                val message = consoleMessage.message()
                LogUtils.debugInfo(TAG, "[Console][$level] $message")
                // 错误级别立即上报 Firebase
                if (level == ConsoleMessage.MessageLevel.ERROR) {
                    FirebaseLogger.logEvent(
                        "texView_console_error",
                        mapOf("error" to message)
                    )
                }
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                LogUtils.debugInfo(TAG_TEX_VIEW, "[onProgressChanged] newProgress:[${newProgress}]")
                if (newProgress == 100) {
                    // url here is this view's current URL, not a value supplied by the callback.
                    onPageLoaded(view, url)
                }
            }
        }
    }

    /**
     * Only the first call, from either client, reaches TeXViewMonitor, and only when both
     * arguments are non-null.
     */
    private fun onPageLoaded(view: WebView?, url: String?) {
        if (pageLoaded.get()) return
        pageLoaded.set(true)
        if (view != null && url != null) {
            TeXViewMonitor.onPageFinished(view, url)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        // The local asset page needs JavaScript and DOM storage enabled, and zoom is turned off
        // for it.
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            WebView.setWebContentsDebuggingEnabled(AppConstantInfo.isDebug)

            // 如果需要加载本地资源
            allowFileAccess = true
            allowContentAccess = true

            // 解决文件跨域问题
            allowFileAccessFromFileURLs = true
            allowUniversalAccessFromFileURLs = false

        }
        // 开启硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // 开启垂直滚动条
        isVerticalScrollBarEnabled = true
        // 滚动条覆盖在内容内侧
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
        // 透明背景
        setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setupWebViewClient() {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                this@TeXViewV2.onPageLoaded(view, url)
                LogUtils.debugInfo(TAG, "onPageFinish 页面加载完成: $url")
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (view != null && url != null) {
                    TeXViewMonitor.onPageStarted(view, url, true)
                }
            }

            // Only whether the failure was for the main frame is reported, plus a fixed
            // isSingleWeb flag. The URL and error code go to the log only.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                LogUtils.debugInfo(
                    TAG_TEX_VIEW,
                    "Error loading page: code=${error?.errorCode}, desc=${error?.description}, url=${request?.url}, isForMainFrame=${request?.isForMainFrame}",
                )
                // 上报 Firebase
                val isMainFrame = request?.isForMainFrame?.toString() ?: "unknown"
                FirebaseLogger.logEvent(
                    "texview_received_error",
                    mapOf(
                        "isForMainFrame" to isMainFrame,
                        "isSingleWeb" to true
                    )
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                // 处理 HTTP 错误
                LogUtils.debugInfo(
                    TAG_TEX_VIEW,
                    "onReceivedHttpError - url: ${request?.url}, statusCode: ${errorResponse?.statusCode}"
                )
                // 上报 Firebase
                val isMainFrame = request?.isForMainFrame?.toString() ?: "unknown"
                FirebaseLogger.logEvent(
                    "texview_received_http_error",
                    mapOf(
                        "isForMainFrame" to isMainFrame,
                        "isSingleWeb" to true
                    )
                )
            }

            @RequiresApi(Build.VERSION_CODES.O)
            override fun onRenderProcessGone(
                view: WebView,
                detail: RenderProcessGoneDetail
            ): Boolean {
                // 释放旧实例
                destroyWebView()
                // After this the instance is destroyed and no further commands should be issued to
                // it.
                return true // 返回 true 表示已处理，系统不再杀掉宿主进程
            }
        }
    }

    @Suppress("DEPRECATION")
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 仅暂停，真正的销毁放在 onFragmentDestroyView
        try {
            onPause()
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "onDetachedFromWindow error: ${e.message}")
        }
    }

    /**
     * Destruction runs whether or not the view is still attached; onDetachedFromWindow merely
     * pauses.
     */
    fun onFragmentDestroyView() {
        destroyWebView()
        LogUtils.debugInfo(TAG, "onFragmentDestroyView - WebView onDestroy called")
    }

    fun onFragmentPause() {
        // Pause and resume are skipped while the view is detached.
        if (!isAttachedToWindow) return
        onPause()
        LogUtils.debugInfo(TAG, "onFragmentPause - WebView onPause called")
    }

    fun onFragmentResume() {
        if (!isAttachedToWindow) return
        onResume()
        LogUtils.debugInfo(TAG, "onFragmentResume - WebView onResume called")
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            // On a new gesture, inner scrolling claims the touch at once only when the content
            // exceeds the maximum height and the page is at neither boundary. Otherwise the parent
            // stays free to intercept.
            MotionEvent.ACTION_DOWN -> {
                LogUtils.debugInfo(TAG, "📜 [Scroll] ACTION_DOWN: isAtTop=$atTop, isAtBottom=$atBottom")
                touchStartX = event.x
                touchStartY = event.y
                intercepting = false
                // 如果内容超出最大高度，立即禁止父布局拦截
                if (contentHeightExceedsMax) {
                    // 当内容超出最大高度且不在顶部或底部时，完全禁止父布局拦截
                    if (atTop || atBottom) {
                        requestDisallowInterceptTouchEvent(false)
                    } else {
                        requestDisallowInterceptTouchEvent(true)
                        intercepting = true
                    }
                } else {
                    requestDisallowInterceptTouchEvent(false)
                }
            }

            // For example, a drag from (100,100) to (102,110) gives deltaX 2 and deltaY 10, so it
            // counts as vertical. Since 10 > 3 and the finger moved down, auto-scroll is disabled.
            // With tall content and atTop true, intercepting becomes false and the parent may take
            // the gesture.
            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(event.x - touchStartX)
                val deltaY = abs(event.y - touchStartY)
                val isVerticalScroll = deltaY > deltaX

                LogUtils.debugInfo(
                    TAG, "📜 [Scroll] ACTION_MOVE: deltaX=$deltaX, deltaY=$deltaY,isVerticalScroll:${isVerticalScroll}"
                )
                if (isVerticalScroll) {
                    // 竖向滑动
                    if (deltaY > touchSlop) {
                        val fingerDirection = event.y - touchStartY
                        if (fingerDirection > 0) {
                            disableAutoScroll()
                        }
                    }

                    // 决定是否拦截
                    intercepting = if (contentHeightExceedsMax) {
                        val direction = event.y - touchStartY
                        // 根据当前位置和滑动方向决定是否拦截
                        val isScrollingDown = direction > 0  // 手指向下滑动（看更早的内容）
                        val isScrollingUp = direction < 0    // 手指向上滑动（看更晚的内容）

                        when {
                            // 在顶部且向下滑动 → 不拦截（让父布局处理）
                            atTop && isScrollingDown -> {
                                false
                            }
                            // 在底部且向上滑动 → 不拦截（让父布局处理）
                            atBottom && isScrollingUp -> {
                                false
                            }
                            // 其他情况都拦截（在中间或方向不匹配）
                            else -> {
                                true
                            }
                        }
                    } else {
                        // 内容未超出最大高度，永远不拦截
                        false
                    }
                    requestDisallowInterceptTouchEvent(intercepting)
                } else if (deltaX > touchSlop) {
                    disableAutoScroll()
                    // 横向滑动，如果检测到明显的横向滑动，禁止父容器拦截
                    intercepting = true
                    requestDisallowInterceptTouchEvent(true)
                }
            }

            MotionEvent.ACTION_UP -> {
                intercepting = false
                requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_CANCEL -> {
                intercepting = false
                requestDisallowInterceptTouchEvent(false)
            }

            else -> {
                // Any other action, such as an extra pointer going down or up, hands interception
                // back to the parent.
                requestDisallowInterceptTouchEvent(false)
            }
        }
        // 调用父类onTouchEvent，让WebView继续处理触摸事件
        return super.onTouchEvent(event)
    }

    /**
     * 重置自动滚动状态，让输出恢复滚动
     */
    fun resetAutoScroll() {
        // Logs only on an actual change from false to true.
        if (!autoScrollEnabled) {
            autoScrollEnabled = true
            LogUtils.debugInfo(TAG, "resetAutoScroll -> true")
        }
    }

    /**
     * 用户手动滑动时禁用自动滚动
     */
    private fun disableAutoScroll() {
        if (autoScrollEnabled) {
            autoScrollEnabled = false
            LogUtils.debugInfo(TAG, "autoScrollEnabled -> false (user scroll detected)")
        }
    }

    /**
     * The offset is passed to the page as an integer literal, and the page does the scrolling.
     */
    fun scrollBy(deltaY: Int) {
        evaluateOrQueue("window.TexV2 && window.TexV2.scrollBy($deltaY);")
        LogUtils.debugInfo(TAG, "scrollBy: 调用JS滚动距离=$deltaY")
    }

    fun scrollToBottom(force: Boolean = false) {
        // force bypasses the user-scroll check, so the page can be scrolled to the bottom even
        // after the user has dragged up.
        if (!force && !autoScrollEnabled) {
            LogUtils.debugInfo(TAG, "scrollToBottom skipped, autoScrollEnabled=false")
            return
        }
        evaluateOrQueue("window.TexV2 && window.TexV2.scrollToBottom();")
        LogUtils.debugInfo(TAG, "scrollToBottom: 调用JS滚动到底部")
    }

    fun scrollToTop() {
        evaluateOrQueue("window.TexV2 && window.TexV2.scrollToTop();")
        LogUtils.debugInfo(TAG, "scrollToTop: 调用JS滚动到顶部")
    }

    /**
     * TAG is used for most logging; TAG_TEX_VIEW for load progress, load errors and destruction.
     */
    companion object {
        private const val TAG = "TeXViewV2"
        private const val TAG_TEX_VIEW = "TeXView"
    }
}
