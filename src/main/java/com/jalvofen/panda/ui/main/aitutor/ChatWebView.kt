/*
 * Hosts one WebView that renders the AI tutor chat from a bundled HTML page and drives it by
 * evaluating JavaScript on window.ChatApp. Calls made before the page is ready are queued in
 * pendingActions. The queue is flushed in order when onPageFinished or the page's
 * ChatNative.onReady call arrives, and later calls run at once. The page reports retry taps and
 * scroll state back through ChatNative, and these are reposted to the UI thread before the public
 * listeners run. The last message list is kept so that, if the renderer process dies, a new
 * WebView is built and the list is sent again.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.annotation.Keep

import com.google.gson.Gson
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.data.model.entity.AiTutor

/**
 * Chat WebView 组件：管理 Chat HTML 页面的 WebView
 * 用于显示 AI Tutor 的聊天消息列表
 */
@SuppressLint("SetJavaScriptEnabled")
class ChatWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Replaced on every initWebView call, and queued lambdas read this field only when they run,
     * so after a rebuild they act on the new WebView.
     */
    private lateinit var webView: WebView
    private val gson = Gson()
    /**
     * Set true by whichever of onPageFinished or onReady comes first, and set false only on
     * renderer loss; runWhenReady uses it to choose between running a call now or queueing it.
     */
    private var pageLoaded = false

    // Try Again 回调：通知外部该消息需要重试
    var onTryAgainClickListener: ((askTime: Long) -> Unit)? = null

    // 用户滚动状态回调：(用户是否正在滚动, 是否在底部)
    var onUserScrollListener: ((isUserScrolling: Boolean, isAtBottom: Boolean) -> Unit)? = null

    // 点击事件回调：将 WebView 内的点击事件分发给父视图
    var onTapEventListener: ((MotionEvent) -> Unit)? = null

    // 待执行的操作队列（在 WebView 加载完成前执行）
    private val pendingActions = mutableListOf<() -> Unit>()

    // 最近一次的消息列表，WebView 重建时用于恢复
    private var messages: List<AiTutor> = emptyList()

    /**
     * Builds the WebView during construction, so the lateinit field is set before any public
     * method can be called.
     */
    init {
        initWebView()
    }

    fun initWebView() {
        // Clears any earlier WebView child so that, after a rebuild, the container holds only the
        // new one.
        removeAllViews()
        // The ChatNative bridge is registered before loadChatHtml calls loadUrl, so the page can
        // find it on its first load.
        webView = WebView(context).apply {
            setupWebView(this)
            setupWebViewClient(this)
            setupWebChromeClient(this)
            setupJavascriptInterface(this)
            loadChatHtml(this)
        }
        addView(
            webView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(view: WebView) {
        view.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            allowFileAccess = true
            allowContentAccess = true
            @Suppress("DEPRECATION")
            allowFileAccessFromFileURLs = false
            @Suppress("DEPRECATION")
            allowUniversalAccessFromFileURLs = false
        }
        // 启用调试模式
        WebView.setWebContentsDebuggingEnabled(AppConstantInfo.isDebug)
        // 设置 Hardware layer
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // 启用垂直滚动条
        view.isVerticalScrollBarEnabled = true
        view.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        // Shows overscroll effects only when the chat content is taller than the view.
        view.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        // 设置透明背景
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    private fun setupWebViewClient(view: WebView) {
        view.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.debugInfo("AITutorAdapter", "✅ [ChatWebView] 页面加载完成: $url")
                // If onReady already flushed the queue, this second flush finds it empty and does
                // nothing.
                pageLoaded = true
                // 执行待执行的操作
                flushPendingActions()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.debugInfo("AITutorAdapter", "🌐 [ChatWebView] 页面开始加载: $url")
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                LogUtils.debugInfo(
                    "AITutorAdapter",
                    "❌ [ChatWebView] 页面加载错误: code=${error?.errorCode}, desc=${error?.description}, url=${request?.url}"
                )
            }

            // Returning true keeps the app alive after the renderer dies, but the dead WebView
            // cannot be used again, so it is destroyed and replaced.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                // 销毁老的 WebView
                destroyWebView()
                // Set before the rebuild so that calls made while the new page loads are queued
                // instead of sent to a page that is not ready.
                pageLoaded = false
                // 创建一个新的 WebView
                initWebView()
                // 恢复 WebView 状态
                if (messages.isNotEmpty()) {
                    // This call is queued until the new page signals it is ready, and it uses the
                    // default isFirstLoad of false.
                    updateMessages(messages)
                }
                return true // 关键：防止进程被系统杀死
            }
        }
    }

    private fun setupWebChromeClient(view: WebView) {
        view.webChromeClient = WebChromeClient()
    }

    private fun setupJavascriptInterface(view: WebView) {
        view.addJavascriptInterface(ChatJSInterface(), "ChatNative")
    }

    private fun loadChatHtml(view: WebView) {
        // The theme is read once for each load, for example giving a URL that ends in
        // ?isDark=true&debug=false, so a later theme change only reaches the page after a reload.
        val isDark = AppearanceManager.isDarkMode(view.context)
        val isDebug = AppConstantInfo.isDebug
        val url = "file:///android_asset/flutter_tex/js/chat/ChatView.html?isDark=$isDark&debug=$isDebug"
        view.loadUrl(url)
        LogUtils.debugInfo("AITutorAdapter", "ChatWebView: 加载 HTML: $url")
    }

    /**
     * JavaScript 接口类
     */
    @Keep
    inner class ChatJSInterface {
        /**
         * Bridge methods are called on a WebView background thread, so each one that touches view
         * state or listeners posts its work to the UI thread.
         */
        @JavascriptInterface
        fun onReady() {
            // WebView 已准备完成
            post {
                LogUtils.debugInfo("AITutorAdapter", "🎉 [ChatJSInterface.onReady] JS 准备就绪")
                pageLoaded = true
                flushPendingActions()
            }
        }

        @JavascriptInterface
        fun onMessageClick(messageId: String) {
            // 处理消息点击
            LogUtils.debugInfo("AITutorAdapter", "👆 [ChatJSInterface.onMessageClick] 消息点击 messageId=$messageId")
        }

        @JavascriptInterface
        fun onTryAgainClick(askTime: Long) {
            LogUtils.debugInfo("AITutorAdapter", "🔄 [ChatJSInterface.onTryAgainClick] Try Again 点击 askTime=$askTime")
            post {
                onTryAgainClickListener?.invoke(askTime)
            }
        }

        @JavascriptInterface
        fun onUserScroll(isScrolled: Boolean, isAtBottom: Boolean) {
            post {
                onUserScrollListener?.invoke(isScrolled, isAtBottom)
            }
        }
    }

    /**
     * 执行待执行的操作（WebView 加载完成后调用）
     */
    private fun flushPendingActions() {
        // Actions run in the order they were queued and are then cleared, so each runs once.
        if (pendingActions.isNotEmpty()) {
            LogUtils.debugInfo("AITutorAdapter", "🚀 [ChatWebView] 执行待执行操作，数量=${pendingActions.size}")
            pendingActions.forEach { action ->
                action()
            }
            pendingActions.clear()
        }
    }

    /**
     * 包装 JS 调用，确保在 WebView 准备好时才执行，否则加入待执行队列
     */
    private fun runWhenReady(action: () -> Unit) {
        // Once pageLoaded is true, calls run at once, which keeps them after any actions already
        // flushed.
        if (pageLoaded) {
            action()
        } else {
            LogUtils.debugInfo("AITutorAdapter", "⏳ [ChatWebView] WebView 未就绪，加入待执行队列，队列大小=${pendingActions.size + 1}")
            pendingActions.add(action)
        }
    }

    /**
     * 滚动到底部
     */
    fun scrollToBottom() {
        runWhenReady {
            webView.evaluateJavascript("window.ChatApp.scrollToBottom();", null)
        }
    }

    /**
     * 更新消息列表
     * @param messages 消息列表
     * @param isFirstLoad 是否首次加载
     */
    fun updateMessages(messages: List<AiTutor>, isFirstLoad: Boolean = false) {
        // 保存消息列表以便 WebView 重建时恢复
        this.messages = messages
        LogUtils.debugInfo("AITutorAdapter", "📨 [ChatWebView.updateMessages] 准备更新消息列表，数量=${messages.size}, isFirstLoad=$isFirstLoad")
        // messages is stored before this check, so an empty list clears what a renderer rebuild
        // would restore, yet nothing is sent to the page.
        if (messages.isEmpty()) {
            LogUtils.debugInfo("AITutorAdapter", "⚠️ [ChatWebView.updateMessages] 消息列表为空，跳过更新")
            return
        }

        // Serialized at call time, so a queued update sends the list as it was when the call was
        // made, inlined as a JSON array literal.
        val messagesJson = gson.toJson(messages)
        runWhenReady {
            LogUtils.debugInfo("AITutorAdapter", "🔄 [ChatWebView.updateMessages] 执行 JS 更新，JSON 长度=${messagesJson.length}, isFirstLoad=$isFirstLoad")
            webView.evaluateJavascript(
                "window.ChatApp.updateMessages($messagesJson, $isFirstLoad);"
            ) { result ->
                LogUtils.debugInfo("AITutorAdapter", "✅ [ChatWebView.updateMessages] JS 执行完成，结果=$result")
            }
        }
    }

    // 触摸事件分发，将 WebView 内的点击事件转发给父 View
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // 将点击事件通知给外部
        if (event != null && (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP)) {
            onTapEventListener?.invoke(event)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * 恢复 WebView
     */
    fun onResume() {
        // Exceptions are printed and swallowed so that the host's lifecycle callbacks carry on.
        try {
            webView.onResume()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 暂停 WebView
     */
    fun onPause() {
        try {
            webView.onPause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 销毁 WebView
     */
    fun onDestroy() {
        try {
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun destroyWebView() {
        try {
            // Used only during renderer recovery; a failure is logged and the rebuild continues.
            webView.destroy()
        } catch (e: Exception) {
            LogUtils.debugInfo("TeXView", "removeView error: ${e.message}")
        }
    }

    /**
     * 流式气泡：把每个回复（key 为 askTime 与消息类型）当前的全文交给对应气泡
     */
    fun updateStreamingContent(states: Map<Pair<Long, Int>, StreamingState>) {
        // The bubble id given to the page is the askTime as a decimal string, so key (42, 1) gives
        // "42"; only the answer from each state is passed on.
        states.forEach { (key, state) -> appendStreamingContent(key.first.toString(), state.answer) }
    }

    /** Scrolls to the reply being streamed for [askTime]; it is the newest, at the bottom. */
    fun scrollToStreamingMessage(askTime: Long) = scrollToBottom()

    /**
     * 流式追加消息内容到指定 assistant 气泡
     * @param messageId 消息 ID
     * @param content 内容
     */
    fun appendStreamingContent(messageId: String, content: String) {
        // Empty content returns before queueing, so no call is made for it at all.
        if (content.isEmpty()) {
            LogUtils.debugInfo("AITutorAdapter", "⚠️ [ChatWebView.appendStreamingContent] 内容为空，跳过更新 messageId=$messageId")
            return
        }

        // 用 JSON 安全传递内容，避免引号/反斜杠破坏 JS 调用
        val contentJson = gson.toJson(content)
        runWhenReady {
            LogUtils.debugInfo("AITutorAdapter", "🌊 [ChatWebView.appendStreamingContent] 执行流式更新 messageId=$messageId, 内容长度=${content.length}")
            webView.evaluateJavascript(
                "window.ChatApp.appendStreamingContent(${gson.toJson(messageId)}, $contentJson);"
            ) { result ->
                LogUtils.debugInfo("AITutorAdapter", "✅ [ChatWebView.appendStreamingContent] JS 执行完成，结果=$result")
            }
        }
    }
}
