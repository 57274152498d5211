/*
 * Hosts a WebView that loads a bundled mathpix page and renders text with TeX formulas, graphs and
 * a typewriter effect by calling JavaScript functions in that page. Construction runs
 * restartWebView, which configures settings, clients and the JS bridge and then loads the page.
 * Once onPageFinish marks the page loaded, it pushes the max height, the current pendingContent
 * and the dark mode in staggered delayed steps. Text arrives through appendContent (typing) or
 * refreshAllContent (whole text), is kept in pendingContent, reshaped by processContent and
 * wrapped by createJsonData, then sent to initViewForNative on the first render and to an update
 * function afterwards. The flags pageLoaded, hasInit, isRendering and lastRenderedContent gate
 * these steps, render calls poll for their JS function through checkJsReady, and onTouchEvent uses
 * a cached content height to decide whether the page or its parent owns a drag.
 */
package com.jalvofen.panda.app.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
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
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.libbase.ext.util.px2dp
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.config.FirebaseConfigManager
import com.jalvofen.panda.preference.Preferences
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

/**
 * 使用 mathpix 渲染公式, 支持打字机动画效果
 */
@SuppressLint("JavascriptInterface")
class TeXView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "TeXView"
        /**
         * Compared with heights that checkContentHeightOnce has already multiplied by
         * devicePixelRatio, so the margin is in physical pixels: content must exceed the viewport
         * by more than 50 before it counts as scrollable.
         */
        private const val SCROLL_THRESHOLD = 50
        /**
         * Delay between polls when a JS function is not defined yet; the render, update and graph
         * paths all retry at this interval with no upper limit on attempts.
         */
        private const val RETRY_DELAY_MS = 300L
    }

    private val finalAnswerText = ""

    /**
     * Latest full text to render; appendContent and refreshAllContent replace it, tryRender reads
     * it, getContentText returns it, and updateContentHeightIfNeeded hashes it to decide when to
     * re-measure.
     */
    private var pendingContent = StringBuffer()
    /**
     * Set once per page load by whichever of onPageFinished or onProgressChanged(100) arrives
     * first, and reset only by restartWebView; tryRender and refreshAllContent do nothing until it
     * is true.
     */
    private val pageLoaded = AtomicBoolean(false)
    /**
     * When true, processContent drops a leading final-answer line, or in a single-line text swaps
     * the final_answer string resource for answerText; changed through setIsReplaceFinalAnswer.
     */
    private var isReplaceFinalAnswer =
        false

    /**
     * Text of the last render or update that went to the page; tryRender and appendContent compare
     * against it to skip sending identical text again.
     */
    private var lastRenderedContent = ""
    /**
     * Step id passed with the last appendContent call that carried one; clearContent resets it.
     */
    private var lastStepId: String = ""
    /**
     * Main-looper handler for retry callbacks, so clearContent and restartWebView can cancel every
     * pending retry at once with removeCallbacksAndMessages(null).
     */
    private var handler = Handler(Looper.getMainLooper())

    /**
     * 添加生命周期监听
     */
    private fun addLifeCycle() {
        (context.getActivityContext())?.apply {
            // The observer is added on the UI thread because the activity lifecycle registry
            // expects main-thread calls; a context chain without a FragmentActivity registers
            // nothing, so no lifecycle events reach this view.
            runOnUiThread {
                lifecycle.addObserver(mLifeListener)
            }
        }
    }

    /**
     * 应用WebView暗黑设置
     */
    private fun applyWebViewDarkSettings(isDark: Boolean) {
        // A remote config flag picks the path: when on, native WebView darkening is tried first
        // and the page's CSS hook is only a fallback; when off, the CSS hook is used directly.
        if (FirebaseConfigManager.getBoolean("dark_mode_js_support")) {
            LogUtils.debugInfo(TAG, "暗黑模式设置，使用setting方式")
            // Algorithmic darkening is preferred; FORCE_DARK is tried next, and only when neither
            // feature is supported does the page's setDarkMode function take over.
            if (WebViewFeature.isFeatureSupported(
                    WebViewFeature.ALGORITHMIC_DARKENING
                )
            ) {
                WebSettingsCompat.setAlgorithmicDarkeningAllowed(settings, isDark)
            } else {
                if (WebViewFeature.isFeatureSupported(
                        WebViewFeature.FORCE_DARK
                    )
                ) {
                    WebSettingsCompat.setForceDark(
                        settings, if (isDark) WebSettingsCompat.FORCE_DARK_ON
                        else WebSettingsCompat.FORCE_DARK_OFF
                    )
                } else {
                    setJSDarkMode(isDark)
                }
            }
        } else {
            LogUtils.debugInfo(TAG, "暗黑模式设置，使用 css 方式")
            setJSDarkMode(isDark)
        }
    }

    private fun checkContentHeightOnce() {
        try {
            // Only one measurement runs at a time; the flag is cleared in the callback's finally
            // block, or by restartWebView.
            if (heightCheckInProgress) {
                LogUtils.debugInfo(TAG, "高度检测进行中，跳过")
                return
            }
            heightCheckInProgress = true
            LogUtils.debugInfo(TAG, "开始检测内容高度...")
            // The script returns a JSON string, so the callback receives that string JSON-encoded
            // a second time, wrapped in quotes and with inner quotes escaped.
            evaluateJavascript(
                """
            (function() {
                var body = document.body;
                var html = document.documentElement;
                var contentHeight = Math.max(
                    body.scrollHeight, body.offsetHeight,
                    html.clientHeight, html.scrollHeight, html.offsetHeight
                );
                var viewportHeight = window.innerHeight;
                var dpr = window.devicePixelRatio || 1;
                
                console.log('Height detection - contentHeight:', contentHeight, 'viewportHeight:', viewportHeight, 'dpr:', dpr);
                
                return JSON.stringify({
                    contentHeight: Math.round(contentHeight * dpr),
                    viewportHeight: Math.round(viewportHeight * dpr),
                    dpr: dpr
                });
            })();
            """.trimIndent()
            ) { result ->
                try {
                    // Undoes the outer encoding, for example "{\"contentHeight\":1200}" with its
                    // surrounding quotes becomes {"contentHeight":1200}; a null result throws here
                    // and lands in the catch below.
                    val cleanResult = result!!.trim().removeSurrounding("\"").replace("\\\"", "\"")
                    LogUtils.debugInfo(TAG, "原始结果: $result")
                    LogUtils.debugInfo(TAG, "清理后结果: $cleanResult")
                    val json = JSONObject(cleanResult)
                    contentHeightCache = json.getInt("contentHeight")
                    viewportHeightCache = json.getInt("viewportHeight")
                    // With contentHeight 1200 and viewportHeight 1100 the check is 1200 > 1150, so
                    // the content is scrollable; with 1140 it is not.
                    isContentScrollableCache =
                        contentHeightCache > viewportHeightCache + SCROLL_THRESHOLD

                    LogUtils.debugInfo(
                        TAG,
                        "高度检测完成 - contentHeight: $contentHeightCache, viewportHeight: $viewportHeightCache, scrollable: $isContentScrollableCache"
                    )
                } catch (e: Exception) {
                    LogUtils.debugInfo(TAG, "高度检测失败: ${e.message}, 原始结果: $result, 使用默认值")
                    // When measurement fails the content is treated as scrollable, so onTouchEvent
                    // lets the page keep vertical drags.
                    isContentScrollableCache = true
                } finally {
                    // Runs on success and failure alike, so a bad result cannot leave later checks
                    // blocked.
                    heightCheckInProgress = false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查 JavaScript 是否准备就绪
     */
    private fun checkJsReady(type : Int, callback: (Boolean) -> Unit) {
        // Type 0 checks initViewForNative, 1 checks render and 2 checks renderGraph; any other
        // value never invokes the callback.
        when(type){
            // evaluateJavascript hands back the JSON encoding of the value, so a defined function
            // yields the string "true" and anything else yields false.
            0 -> evaluateJavascript("(typeof window.initViewForNative === 'function')") { result ->
                callback(result == "true")
            }
            1 -> evaluateJavascript("(typeof window.render === 'function')") { result ->
                callback(result == "true")
            }
            2 -> evaluateJavascript("(typeof window.renderGraph === 'function')") { result ->
                callback(result == "true")
            }
        }
    }

    private fun clearContent() {
        // Empties the queued text and forgets the last render, so the next render goes through
        // initViewForNative again because hasInit is false.
        pendingContent.setLength(0)
        lastRenderedContent = ""
        lastStepId = ""
        hasInit = false
        // Cancels only retries posted on handler; runnables posted with the view's own
        // postDelayed, as in onPageFinish and updateTeXView, stay queued.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * graphData is inserted into the script as it is, with no escaping, so the caller must pass a
     * valid JSON or JS literal; the returned IIFE passes the wrapper to renderGraph on the TeXView
     * element.
     */
    private fun createGraphJsonData(graphData: Any) = """
        {
          "graphData": $graphData,
          "bottomWidget": null
        }
        """.let { jsonData ->
            """
        (function() {
         try {
            let element = document.getElementById('TeXView');
            if (element) {
                renderGraph(element, $jsonData);
                return true;
            } else {
                console.log('TeXView element not found');
                return false;
            }
        } catch (error) {
            console.error('Render error:', error);
            return false;
        }
        })();
        """
        }

    // 创建JSON数据
    private fun createJsonData(content: String): String {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example a"b\c with a newline becomes a\"b\\c\n.
        val escapedContent = content.replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\r", "\\r")
            .replace("\n", "\\n")

        // The result is placed directly into JavaScript as an object literal, and renderContent
        // and updateTeXView read the text back from its data.data field.
        return """
            {
                "meta": {
                    "node": "root",
                    "tag": "div",
                    "classList": "tex-view-document"
                },
                "data": {
                    "meta": {
                        "node": "leaf",
                        "tag": "div",
                        "classList": "tex-view-document"
                    },
                    "data": "${escapedContent}",
                    "renderType": "renderStyle"
                },
                "fonts": []
            }
        """.trimIndent()
    }

    // 获取 Activity 上下文
    private fun Context.getActivityContext(): FragmentActivity? {
        // Walks up the ContextWrapper chain until a FragmentActivity is found; a context that is
        // neither ends the walk with null.
        return when (this) {
            is FragmentActivity -> this
            is ContextWrapper -> baseContext.getActivityContext()
            else -> null
        }
    }

    /**
     * Case-sensitive prefixes checked against the trimmed start of a line, so "final answer" in
     * lower case does not match.
     */
    private val finalAnswerArr: Array<String> by lazy {
        arrayOf(
            "Final answer", "Final Answer", "Réponse Final", "최종 답변", "Resposta Final", "Respuesta Final"
        )
    }
    /**
     * Resolved once on first use with the current configuration and reused after that.
     */
    private val answerText by lazy {
        StringUtils.getString(R.string.answer)
    }

    /**
     * 获取 step 标题样式
     */
    private fun getSpecialLineStyle(text: String): String {
        // The step check comes first, so a line matching both kinds gets the step style; lines
        // matching neither get an empty style.
        return when {
            isStepLine(text) ->
                "color: #111111; font-size: 16px; font-weight: bold; padding-bottom: 9px; display: inline-block;"
            isFinalAnswer(text) ->
                "color: #007AFF; font-size: 16px; font-weight: bold; padding-bottom: 9px; display: inline-block;"
            else -> ""
        }
    }

    /**
     * 通过资源 ID 和语言获取字符串
     */
    private fun getStringByLocale(resId: Int, languageCode: String): String {
        // 创建指定 Locale
        val locale = Locale(languageCode)

        // 复制当前的配置，只修改 locale
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)

        // 创建一个带新配置的 Context
        val localizedContext = context.createConfigurationContext(config)

        return localizedContext.getString(resId)
    }

    /**
     * 判断首行是否为最终答案
     */
    private fun isFinalAnswer(text: String): Boolean {
        // Only leading whitespace is ignored, so "  Final Answer: 4" matches while "The Final
        // Answer" does not.
        val trimmedText = text.trimStart()
        return finalAnswerArr.any { options ->
            trimmedText.startsWith(options)
        }
    }

    /**
     * 判断是否为特殊行
     */
    private fun isSpecialLine(text: String): Boolean {
        // In normal-text mode no line is treated as a step or final-answer heading.
        if (isNormalText) return false
        return isStepLine(text) || isFinalAnswer(text)
    }

    /**
     * 判断首行文本是否为 step
     */
    private fun isStepLine(text: String): Boolean {
        // Pure prefix match, so "Step 2: ..." and "Steps" both count, as do "Paso" and "Passo".
        val trimmedText = text.trimStart()
        return trimmedText.startsWith("Step")
                || trimmedText.startsWith("Paso")
                || trimmedText.startsWith("Passo")
    }

    /**
     * 加载初始页面
     */
    private fun loadInitialPage() {
        LogUtils.debugInfo(
            TAG,
            "Loading index.html from assets, webview hashCode: ${hashCode()}, thread: ${Thread.currentThread().name}"
        )
        // Loaded from the app assets; the page must define the TeXView element and the functions
        // polled by checkJsReady for rendering to go ahead.
        loadUrl("file:///android_asset/flutter_tex/js/mathpix/index.html")
    }

    /**
     * 通知父容器需要滚动到底部
     */
    private fun notifyRequestScrollToBottom() {
        // A detached view sends no scroll request, so listeners are not asked to scroll for
        // content that is off screen.
        if (isAttachedToWindow) {
            scrollToBottomListener?.onRequestScrollToBottom()
        }
    }


    /**
     * 页面销毁
     */
    private fun onPageDestroy() {
        try {
            // Teardown order: report to the monitor, drop focus and selection, clear queued state
            // and retries, turn off JS, then stop, clear and destroy the WebView; nothing should
            // call into it after destroy.
            TeXViewMonitor.onWebViewDestroy(this)
            try {
                clearFocus()
                // Failures while clearing focus or selection are swallowed so they cannot stop the
                // rest of the teardown.
                evaluateJavascript(
                    "if(window.getSelection){window.getSelection().removeAllRanges();}",
                    null
                )
            } catch (_: Throwable) {
            }
            this.clearContent()
            settings.javaScriptEnabled = false
            stopLoading()
            clearFormData()
            clearHistory()
            destroy()
            // The lifecycle observer is removed on the UI thread, matching how addLifeCycle
            // registered it.
            context?.getActivityContext()?.apply {
                runOnUiThread {
                    lifecycle.removeObserver(mLifeListener)
                }
            }
            LogUtils.debugInfo(TAG, "onPageDestroy completed, webview hashCode: ${hashCode()}")
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "onPageDestroy error: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * 页面加载完成
     */
    private fun onPageFinish(view: WebView?, url: String?) {
        // Both the client's onPageFinished and the chrome client's 100 percent progress call this,
        // so only the first to arrive does the work.
        if (pageLoaded.get()) return

        pageLoaded.set(true)
        LogUtils.debugInfo(TAG, "onPageFinished - url: $url, webview hashCode: ${hashCode()}")

        view?.let { webView ->
            url?.let { pageUrl ->
                TeXViewMonitor.onPageFinished(webView, pageUrl)
            }
        }

        // Staggered delays set the order: max height at 50 ms, the first render at 100 ms and dark
        // mode at 200 ms after load.
        postDelayed({
            setMaxHeight(maxHeight)
        }, 50)
        postDelayed({
            tryRender()
        }, 100)

        postDelayed({
            applyWebViewDarkSettings(AppearanceManager.isDarkMode(context))
        }, 200)
    }

    /**
     * 页面挂起
     */
    private fun onPagePause() {
        // WebView onPause and onResume are only forwarded while the view is attached to a window.
        if (!isAttachedToWindow) return
        onPause()
    }

    /**
     * 页面恢复
     */
    private fun onPageResume() {
        if (!isAttachedToWindow) return
        onResume()
    }

    /**
     * 处理内容
     */
    private fun processContent(content: String): String {
        var textContent = content
        try {
            // Leading whitespace is always dropped, and in normal-text mode that is the only
            // change.
            textContent = textContent.trimStart()
            if (isNormalText) return textContent

            val firstLineIndex = textContent.indexOf('\n')
            // Display math $$...$$ is matched before inline $...$ so a display block is not split
            // into two inline matches; DOT_MATCHES_ALL lets any formula span newlines.
            val mathFormulaRegList = listOf(
                Pair("\\$\\$.*?\\$\\$", ""),
                Pair("\\$.*?\\$", ""),
                Pair("\\\\\\(.*?\\\\\\)", ""),
                Pair("\\\\\\[.*?\\\\\\]", "")
            )
            fun replaceMathFormula(
                text: String,
                reg: List<Pair<String, String>>
            ): Pair<String, List<String>> {
                // The placeholder index is shared across all patterns, so "Step 1: $x$ and \(y\)"
                // becomes "Step 1: MATHPLACEHOLDER0 and MATHPLACEHOLDER1" with the list [$x$,
                // \(y\)].
                var mathPlaceholderIndex = 0
                var mathText = StringBuilder(text)
                var mathList = mutableListOf<String>()
                for (regItem in reg) {
                    mathText = StringBuilder(
                        mathText.replace(
                            regItem.first.toRegex(RegexOption.DOT_MATCHES_ALL)
                        ) {
                            mathList.add(it.value)
                            "${regItem.second}MATHPLACEHOLDER${mathPlaceholderIndex++}"
                        }
                    )
                }
                return Pair(mathText.toString(), mathList)
            }

            // Only the first line is examined for a heading; the text after the first newline is
            // passed through unchanged.
            if (firstLineIndex != -1) {
                var firstLine = textContent.substring(0, firstLineIndex).trim()
                val remainingContent = textContent.substring(firstLineIndex + 1)
                LogUtils.debugInfo(TAG, "当前是第一行，文本：$firstLine, isSpecialLine: ${isSpecialLine(firstLine)}")
                if (isSpecialLine(firstLine)) {
                    val isFinalAnswer = isFinalAnswer(firstLine)
                    // With replacement on, a final-answer heading is blanked, so "Final
                    // Answer\nx=2" becomes just "x=2".
                    firstLine = if (isReplaceFinalAnswer && isFinalAnswer) {
                        ""
                    } else {
                        firstLine
                    }
                    var (mathContent, mathList) = replaceMathFormula(firstLine, mathFormulaRegList)
                    // A non-empty heading is wrapped in a styled span, and the formulas are put
                    // back in place of their placeholders afterwards.
                    mathContent = if (!TextUtils.isEmpty(mathContent)) {
                        "<span style=\"${getSpecialLineStyle(firstLine)}\">$mathContent</span>"
                    } else {
                        mathContent
                    }
                    mathList.forEachIndexed { index, item ->
                        mathContent = mathContent.replace("MATHPLACEHOLDER$index", item)
                    }
                    // A final-answer heading is joined to the next text with no newline, while a
                    // step heading keeps its newline; with replacement off, "Final Answer\nx=2"
                    // becomes the styled span followed directly by x=2.
                    textContent = if (isFinalAnswer) {
                        mathContent + remainingContent
                    } else {
                        "$mathContent\n$remainingContent"
                    }
                } else {
                    // An ordinary first line is kept, but trimmed at both ends before the newline
                    // is added back.
                    textContent = "$firstLine\n$remainingContent"
                }
            } else {
                // Single-line text: the whole text is the heading candidate, and it gets the same
                // span-and-restore treatment.
                if (isSpecialLine(textContent)) {
                    var firstLine = if (isReplaceFinalAnswer) {
                        if (finalAnswerText.isNotEmpty() && textContent.trimStart().startsWith(finalAnswerText)) {
                            textContent.replaceFirst(finalAnswerText, "", false)
                        } else {
                            // Replaces only the first occurrence of the final_answer string
                            // resource, case-sensitively, with answerText.
                            textContent.replaceFirst(
                                StringUtils.getString(R.string.final_answer),
                                answerText,
                                false
                            )
                        }
                    } else {
                        textContent
                    }
                    var (mathContent, mathList) = replaceMathFormula(firstLine, mathFormulaRegList)
                    // The style is picked from the text before replacement, so a replaced
                    // final-answer line still gets the final-answer style.
                    textContent = "<span style=\"${getSpecialLineStyle(textContent)}\">$mathContent</span>"
                    mathList.forEachIndexed { index, item ->
                        textContent = textContent.replace("MATHPLACEHOLDER$index", item)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any exception the original, untrimmed input is returned, so rendering goes ahead
            // with raw text.
            textContent = content
        }
        return textContent
    }

    /**
     * 渲染全部内容
     */
    private fun renderAllContent(content: String) {
        // The JSON is built once before polling, and a retry rebuilds it from the same captured
        // content, not from the current pendingContent.
        val jsonData = createJsonData(processContent(content))
        checkJsReady(0) { isReady ->
            if (isReady) {
                // The first render in a page initializes it through initViewForNative; hasInit
                // only becomes true when that call's callback runs.
                if (!hasInit) {
                    LogUtils.debugInfo(TAG, "First render, call initViewForNative")
                    evaluateJavascript(
                        "initViewForNative($jsonData, true, true)"
                    ) { initResult ->
                        LogUtils.debugInfo(TAG, "Init result: $initResult")
                        hasInit = true
                    }
                } else {
                    renderContent(jsonData, content)
                }
            } else {
                LogUtils.debugInfo(TAG, "JS not ready, retry after delay")
                // Keeps polling every RETRY_DELAY_MS until initViewForNative exists; clearContent
                // or restartWebView cancels the loop.
                handler.postDelayed({ renderAllContent(content) }, RETRY_DELAY_MS)
            }
        }
    }

    /**
     * 渲染内容
     */
    private fun renderContent(jsonData: String, content: String) {
        // The script skips the call while window.isCurrentlyRendering is set, and otherwise
        // redraws the whole text with renderMathpix in 'original' mode.
        evaluateJavascript(
            """
    (function() {
        try {
            let element = document.getElementById('TeXView');
            if (element) {
                if (window.isCurrentlyRendering) {
                    console.log('Previous render still in progress');
                    return false;
                }
                window.isCurrentlyRendering = true;
                renderMathpix(element, ${jsonData}.data.data, 'original');
                window.isCurrentlyRendering = false;
                return true;
            } else {
                console.log('TeXView element not found');
                return false;
            }
        } catch (error) {
            console.error('Render error:', error);
            return false;
        }
    })()
    """.trimIndent()
        ) { result ->
            LogUtils.debugInfo(TAG, "Refresh all content result: $result")
            // lastRenderedContent is updated whatever the script returned, so later calls with the
            // same text are skipped.
            lastRenderedContent = content
        }
    }

    /**
     * Ties the WebView to the host activity: pause and resume are forwarded, and destroy runs the
     * full teardown in onPageDestroy.
     */
    private var mLifeListener = object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            this@TeXView.onPageDestroy()
            super.onDestroy(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
            this@TeXView.onPagePause()
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            this@TeXView.onPageResume()
        }
    }

    /**
     * Reads gl_max_size from preferences, defaulting to 16300 above SDK 29 and 8100 otherwise,
     * scales it by 0.95 (16300 becomes 15485) and converts it with px2dp.
     */
    private var maxHeight = px2dp(
        this@TeXView, (Preferences.global
            .getInt("gl_max_size", if (android.os.Build.VERSION.SDK_INT > 29) 16300 else 8100)
                * 0.95
                ).toInt()
    )

    private fun restartWebView() {

        LogUtils.debugInfo(
            TAG,
            "restartWebView called, webview hashCode: ${hashCode()}, stackTrace: ${Thread.currentThread().stackTrace.take(5).joinToString("\n")}"
        )

        // Resets every gate flag and cancels pending retries so a fresh load starts with no stale
        // state.
        pageLoaded.set(false)
        hasInit = false
        isRendering = false
        heightCheckInProgress = false
        handler.removeCallbacksAndMessages(null)
        // The JS bridge is registered before loadInitialPage so the newly loaded page can call
        // TeXViewRenderedCallback.
        addLifeCycle()
        setupWebView()
        setupWebViewClient()
        setupWebChromeClient()
        setupJavascriptInterface()
        loadInitialPage()

        // Text queued before the restart is re-rendered, and renderAllContent polls until the
        // page's JS is ready.
        if (pendingContent.isNotEmpty()) {
            val contentToRender = pendingContent.toString()
            renderAllContent(contentToRender)
        }
    }

    private fun setJSDarkMode(isDark: Boolean) {
        try {
            // The typeof guard makes this a no-op when the page has no setDarkMode function;
            // exceptions are ignored.
            evaluateJavascript("typeof setDarkMode==='function'&&setDarkMode($isDark)"){}
        } catch (e: Exception) {
        }
    }

    private fun setupJavascriptInterface() {
        // JavaScript calls these methods on a WebView background thread, so methods that touch
        // view state or listeners post to the UI thread first, while the logging methods run
        // directly.
        addJavascriptInterface(object : Any() {
            @JavascriptInterface
            fun log(message: String) {
                LogUtils.debugInfo(TAG, "[JS]: $message")
            }

            @JavascriptInterface
            fun postMessage(message: String) {
                LogUtils.debugInfo(TAG, "TeXViewClient postMessage: $message ,view Height=${this@TeXView.height}")
            }

            @JavascriptInterface
            fun onLoadGraphError() {
                // Forwards a graph load failure from the page to loadGraphErrorListener on the UI
                // thread.
                this@TeXView.post {
                    LogUtils.debugInfo(
                        TAG,
                        "收到graph初始化异常： onLoadGraphError,当前webview: ${this.hashCode()}"
                    )
                    loadGraphErrorListener?.onError()
                }
            }

            /**
             * 接收js 回调 打印完成
             */
            @JavascriptInterface
            fun onTypingComplete() {
                this@TeXView.post {
                    LogUtils.debugInfo(
                        TAG,
                        "收到js 打印完成的逻辑：isAttachedToWindow:${this@TeXView.isAttachedToWindow} onTypingComplete,当前webview: ${this.hashCode()},content:${pendingContent.toString()}"
                    )
                    // The typing flags are cleared before the attachment check, so a detached view
                    // still leaves typing mode, while the listener and the scroll request only
                    // fire while attached.
                    this@TeXView.isTyping = false
                    isTypingRendering = false
                    if (!isAttachedToWindow) return@post
                    typingListener?.onTypingComplete()
                    notifyRequestScrollToBottom()
                }

            }

        }, "TeXViewRenderedCallback")
    }

    /**
     * 设置 WebChromeClient
     */
    private fun setupWebChromeClient() {
        // Logs page console output and treats 100 percent progress as a second signal that the
        // page has finished loading.
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                LogUtils.debugInfo(
                    TAG,
                    "[Console] [${consoleMessage.messageLevel()}]: ${consoleMessage.message()} (${consoleMessage.sourceId()}:${consoleMessage.lineNumber()})"
                )
                // Returning true marks the message as handled, so the WebView does not log it
                // again itself.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                LogUtils.debugInfo(TAG, "[onProgressChanged] newProgress:[$newProgress]")
                if (newProgress == 100) {
                    // Passes the WebView's current url; the pageLoaded guard in onPageFinish makes
                    // this and onPageFinished act only once per load.
                    onPageFinish(view, url)
                }
            }
        }
    }

    /**
     * 初始化 WebView 设置
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // A transparent background lets the host layout show through behind the rendered text.
        setBackgroundColor(Color.TRANSPARENT)
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            setSupportZoom(false)
            // Remote debugging of the web contents is switched on only when AppConstantInfo
            // reports a debug build.
            WebView.setWebContentsDebuggingEnabled(AppConstantInfo.isDebug())
            allowFileAccess = true
            allowContentAccess = true
            // Scripts in file URL pages are kept from reading other file URLs and from making
            // cross-origin requests.
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }
        // The WebView is drawn on a hardware layer.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        isVerticalScrollBarEnabled = true
        scrollBarStyle = SCROLLBARS_INSIDE_OVERLAY
        // Overscroll effects only appear when the content is large enough to scroll.
        overScrollMode = OVER_SCROLL_IF_CONTENT_SCROLLS
    }

    private fun setupWebViewClient() {
        webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Resource loads are reported to the monitor only in debug builds.
                if (AppConstantInfo.isDebug() && view != null && url != null) {
                    TeXViewMonitor.onLoadResource(view, url)
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                LogUtils.debugInfo(TAG, "onPageFinished 回调: $url, webview hashCode: ${this@TeXView.hashCode()}")
                // Delegates to onPageFinish, whose pageLoaded guard handles the overlap with
                // onProgressChanged.
                this@TeXView.onPageFinish(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                LogUtils.debugInfo(TAG, "onPageStarted - url: $url, webview hashCode: ${this@TeXView.hashCode()}")
                if (view != null && url != null) {
                    TeXViewMonitor.onPageStarted(view, url)
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                val code = error?.errorCode
                val desc = error?.description
                val url = request?.url
                val isForMainFrame = request?.isForMainFrame

                val errorMsg =
                    "Error loading page: code=$code, desc=$desc, url=$url, isForMainFrame=${isForMainFrame}"
                LogUtils.debugInfo(TAG, errorMsg)

                val isForMainFrameStr = request?.isForMainFrame?.toString() ?: "unknown"
                // Each load error sends an analytics event carrying whether it hit the main frame,
                // or "unknown" when that is unavailable.
                FirebaseLogger.logEvent(
                    "texview_received_error", mapOf(
                        "isForMainFrame" to isForMainFrameStr,
                        "isSingleWeb" to false
                    )
                )
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                LogUtils.debugInfo(
                    TAG,
                    "onReceivedHttpError - url: ${request?.url}, statusCode: ${errorResponse?.statusCode}"
                )

                val isForMainFrameStr = request?.isForMainFrame?.toString() ?: "unknown"
                FirebaseLogger.logEvent(
                    "texview_received_http_error", mapOf(
                        "isForMainFrame" to isForMainFrameStr,
                        "isSingleWeb" to false
                    )
                )

            }

            // Returning true tells the WebView the app has handled the lost render process;
            // onPageDestroy then destroys this view, since it cannot be used again.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                LogUtils.debugInfo(TAG, "onRenderProcessGone - didCrash: $detail")
                TeXViewMonitor.onWebViewDestroy(view)
                this@TeXView.onPageDestroy()
                return true
            }

            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                if (AppConstantInfo.isDebug() && request != null) {
                    LogUtils.debugInfo(
                        TAG,
                        "shouldInterceptRequest - url: ${request.url}, method: ${request.method}, isForMainFrame: ${request.isForMainFrame}"
                    )
                }
                // Returning the superclass result keeps the default request handling; this
                // override only logs in debug builds.
                return super.shouldInterceptRequest(view, request)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                if (AppConstantInfo.isDebug() && request != null) {
                    LogUtils.debugInfo(TAG, "shouldOverrideUrlLoading - url: ${request.url}")
                }
                // The default result lets the WebView load the URL itself; this override only adds
                // debug logging.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * 尝试渲染内容TeXView
     */
    private fun tryRender() {
        // Content queued before load is not lost: onPageFinish calls tryRender once the page is
        // ready.
        if (!pageLoaded.get()) {
            LogUtils.debugInfo(TAG, "Page not loaded yet, wait for onPageFinished")
            return
        }

        // isRendering stays true until a JS callback or a retry clears it, so calls made meanwhile
        // return here; updateTeXView's callback runs tryRender again to pick up newer text.
        if (isRendering) {
            LogUtils.debugInfo(TAG, "Already rendering, skip")
            return
        }

        isRendering = true

        checkJsReady(0) { isReady ->
            if (isReady) {
                // 第一次调用时，先调用 initViewForNative
                val contentToRender = this.pendingContent.toString()
                // Stops the loop once the page already shows the current pendingContent.
                if (contentToRender == lastRenderedContent) {
                    LogUtils.debugInfo(TAG, "Content already rendered, skipping")
                    isRendering = false
                    return@checkJsReady
                }
                // appendContent sets isTyping, so typed text is sent in pieces through the
                // typewriter path; otherwise the whole text is redrawn.
                if (isTyping) {
                    if (!hasInit) {
                        LogUtils.debugInfo(TAG, "First render, call initViewForNative")
                        val jsonData = createJsonData(processContent(contentToRender))
                        evaluateJavascript(
                            "initViewForNative($jsonData, true, true)"
                        ) { initResult ->
                            LogUtils.debugInfo(TAG, "Init result: $initResult")
                            hasInit = true
                            isRendering = false
                        }
                    } else {
                        // After initialization, later typed text goes to updateTeXView, which
                        // clears isRendering in its own callback.
                        updateTeXView(contentToRender)
                    }
                } else {
                    LogUtils.debugInfo(TAG, "Render without typing effect")
                    renderAllContent(contentToRender)
                    // renderAllContent works asynchronously, so this flag is cleared before that
                    // render has reached the page.
                    isRendering = false
                }
            } else {
                LogUtils.debugInfo(TAG, "JS not ready, retry after delay")
                // Clears isRendering before retrying, since the guard above would otherwise stop
                // the retry.
                handler.postDelayed({
                    LogUtils.debugInfo(TAG, "不断重试")
                    isRendering = false
                    tryRender()
                }, RETRY_DELAY_MS)
            }
        }
    }

    /**
     * Guards checkContentHeightOnce against overlapping measurements.
     */
    private var heightCheckInProgress = false
    /**
     * Hash of the pendingContent last measured; a change in it triggers a new measurement.
     */
    private var lastHeightCheckContentHash = 0

    private fun updateContentHeightIfNeeded() {
        val currentContent = pendingContent.toString()
        val currentHash = currentContent.hashCode()

        // Measures again when the text changed or no height is cached yet, so repeated taps on
        // unchanged text do not re-run the script.
        if (currentHash != lastHeightCheckContentHash || contentHeightCache == 0) {
            lastHeightCheckContentHash = currentHash
            checkContentHeightOnce()
        }
    }

    /**
     * 更新内容
     */
    private fun updateTeXView(contentToRender: String) {
        checkJsReady(1) { isReady ->
            if (isReady) {
                // Marked as rendered before the script runs, so a concurrent tryRender sees the
                // new text as already sent.
                lastRenderedContent = contentToRender
                evaluateJavascript(
                    """
    (function() {
        try {
           let element = document.getElementById('TeXView');
            if (element) {
                if (window.isCurrentlyRendering) {
                    console.log('Previous render still in progress');
                    return false;
                }
                window.isCurrentlyRendering = true;
                renderContent(element, ${createJsonData(processContent(contentToRender))}.data.data);
                window.isCurrentlyRendering = false;
                return true;
            } else {
                console.log('TeXView element not found');
                return false;
            }
        } catch (error) {
            console.error('Render error:', error);
            return false;
        }
    })()
    """.trimIndent()
                ) { result ->
                    LogUtils.debugInfo(TAG, "Update result: $result")
                    // Frees the render gate, and a non-empty pendingContent re-enters tryRender;
                    // if nothing changed, its equality check ends the loop.
                    isRendering = false
                    
                    if (this@TeXView.pendingContent.isNotEmpty()) {
                        tryRender()
                    }
                    // The parent is asked to scroll 300 ms after each update, giving the page time
                    // to lay out the new text.
                    postDelayed({
                        scrollParentToBottom()
                    }, 300)
                }
            } else {
                // The callback says render is not ready, so isRendering is cleared and tryRender
                // polls again after RETRY_DELAY_MS.
                LogUtils.debugInfo(TAG, "window.render not ready, retry after delay")
                handler.postDelayed({
                    isRendering = false
                    tryRender()
                }, RETRY_DELAY_MS)
            }
        }
    }

    fun addGraphContent(graphDataJson: String) {

        // The script is built once, and each retry passes the same graph JSON back into this
        // method.
        var renderJavascriptString = createGraphJsonData(graphDataJson)

        LogUtils.debugInfo(TAG, "addGraphContent: $renderJavascriptString")

        checkJsReady(2) { isReady ->
            if (isReady) {
                LogUtils.debugInfo(TAG, "graph 图表方法初始化完成")
                evaluateJavascript(renderJavascriptString
                ) { initResult ->
                    LogUtils.debugInfo(TAG, "Init result: $initResult")
                    // Marking the page initialized means later text renders skip initViewForNative
                    // and go to the update path.
                    hasInit = true
                }
            } else {
                LogUtils.debugInfo(TAG, "graph 图表方法初始化没有完成")
                // Polls every RETRY_DELAY_MS until the page defines renderGraph.
                handler.postDelayed({
                    addGraphContent(graphDataJson)
                }, RETRY_DELAY_MS)
            }
        }


    }

    /**
     * 追加内容
     */
    fun appendContent(content: String, stepId: String? = null) {
        // The same text is dropped, with or without a matching stepId, so repeated stream chunks
        // do not restart rendering.
        if (stepId != null && stepId == lastStepId && content == lastRenderedContent) {
            LogUtils.debugInfo(TAG, "Content with same stepId already rendered, skipping")
            return
        }
        
        if (content == lastRenderedContent) {
            LogUtils.debugInfo(TAG, "Content already rendered, skipping")
            return
        }
        
        isTyping = true
        isTypingRendering = true
        // Despite the name, pendingContent is replaced, not extended, so each call must pass the
        // full text so far.
        pendingContent.setLength(0)
        pendingContent.append(content)
        stepId?.let { lastStepId = it }
        // Rendering happens through tryRender, which waits for page load and for any render
        // already in progress.
        tryRender()
    }

    /**
     * Cleared along with isTyping when the page reports typing complete; appendContent sets both
     * to true.
     */
    var isTypingRendering = true
    private var isNormalText = false
    /**
     * Readable by callers but only set inside this view: true from appendContent until
     * onTypingComplete arrives.
     */
    var isTyping = false
        private set

    /**
     * Switches processContent to plain mode: text is only trimmed and no heading is styled.
     */
    fun setIsNormalText(isNormalText: Boolean) {
        this.isNormalText = isNormalText
    }

    fun setIsReplaceFinalAnswer(isReplaceFinalAnswer: Boolean) {
        this.isReplaceFinalAnswer = isReplaceFinalAnswer
    }

    /**
     * 滚动到底部监听器
     */
    private var scrollToBottomListener: OnRequestScrollToBottomListener? = null

    /**
     * 打字完成监听器
     */
    private var typingListener: TypingListener? = null

    /**
     * 渲染 GL 失败监听
     */
    private var loadGraphErrorListener: LoadGraphErrorListener? = null

    /**
     * 设置滚动到底部监听器
     */
    fun setOnRequestScrollToBottomListener(listener: OnRequestScrollToBottomListener) {
        scrollToBottomListener = listener
    }

    /**
     * 设置打字完成监听器
     */
    fun setTypingListener(listener: TypingListener) {
        typingListener = listener
    }

    /**
     * 设置渲染 GL 失败监听
     */
    fun setOnLoadGraphErrorListener(listener: LoadGraphErrorListener) {
        loadGraphErrorListener = listener
    }

    // 获取纯文本内容
    fun getContentText(): String = pendingContent.toString()

    private var verticalScrollFlag = false
    private var horizontalScrollFlag = false

    /**
     * Records whether the last scroll hit an edge; onTouchEvent reads verticalScrollFlag to hand
     * vertical drags at the edge to the parent.
     */
    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        verticalScrollFlag = clampedY
        horizontalScrollFlag = clampedX
    }

    /**
     * Filled by checkContentHeightOnce; until the first measurement finishes the content counts as
     * not scrollable.
     */
    private var isContentScrollableCache = false
    private var contentHeightCache = 0
    private var viewportHeightCache = 0

    /**
     * A drag must move more than 10 pixels in either axis before its direction is decided.
     */
    private val minScrollDistance = 10f
    private var touchStartX = 0f
    private var touchStartY = 0f
    /**
     * Once the direction is decided, the choice holds for the rest of the gesture until ACTION_UP
     * or ACTION_CANCEL.
     */
    private var hasDecidedVerticalIntercept = false
    private var shouldInterceptVertical = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture clears the edge flags and the decision, and lets the parent
                // intercept again.
                horizontalScrollFlag = false
                verticalScrollFlag = false
                touchStartX = event.x
                touchStartY = event.y
                hasDecidedVerticalIntercept = false
                shouldInterceptVertical = false
                // Measurement is asynchronous, so a new height applies to moves that arrive after
                // its callback, not necessarily to this gesture.
                updateContentHeightIfNeeded()
                requestDisallowInterceptTouchEvent(false)
            }

            MotionEvent.ACTION_MOVE -> {
                val deltaX = abs(event.x - touchStartX)
                val deltaY = abs(event.y - touchStartY)

                // Decides once: with dx 4 and dy 15 the drag is vertical, and the page keeps it
                // only if the content scrolls and the last scroll did not hit the vertical edge; a
                // mostly horizontal drag is always kept.
                if (!hasDecidedVerticalIntercept && (deltaY > minScrollDistance || deltaX > minScrollDistance)) {
                    if (deltaY > deltaX) {
                        shouldInterceptVertical = isContentScrollableCache && !verticalScrollFlag
                        hasDecidedVerticalIntercept = true
                    } else {
                        shouldInterceptVertical = true
                        hasDecidedVerticalIntercept = true
                    }
                }

                // Before a decision, a small vertical move follows the scrollable cache and a
                // horizontal one keeps the gesture; passing true stops ancestors from
                // intercepting.
                val disallow = if (hasDecidedVerticalIntercept) {
                    shouldInterceptVertical
                } else if (deltaY > deltaX) {
                    isContentScrollableCache
                } else {
                    true
                }
                requestDisallowInterceptTouchEvent(disallow)
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The end of the gesture resets the decision and hands interception back to the
                // parent.
                hasDecidedVerticalIntercept = false
                shouldInterceptVertical = false
                requestDisallowInterceptTouchEvent(false)
            }

            else -> {
                // Other actions, including second-finger events reported through action, let the
                // parent intercept.
                requestDisallowInterceptTouchEvent(false)
            }
        }
        // The WebView still handles every event itself; only the parent's permission to intercept
        // changes.
        return super.onTouchEvent(event)
    }


    /**
     * 更新全部内容
     */
    fun refreshAllContent(content: String) {
        // The text is stored first, so if the page is still loading, onPageFinish renders it
        // through tryRender.
        pendingContent.setLength(0)
        pendingContent.append(content)
        if (!pageLoaded.get()) {
            LogUtils.debugInfo(TAG, "Page not loaded yet, wait for onPageFinished")
            return
        }
        // Redraws the whole text through initViewForNative or renderContent without touching
        // isTyping.
        renderAllContent(content)
    }

    /**
     * 滚动父容器到底部
     */
    fun scrollParentToBottom() {
        notifyRequestScrollToBottom()
    }

    /**
     * 设置最大高度
     */
    fun setMaxHeight(height: Int) {
        // Stored even when the call below is skipped, so onPageFinish can push it once the page
        // has loaded.
        this.maxHeight = height
        try {
            // Skipped when the remote flag isDisGLMaxHeight is on; the typeof guard makes it a
            // no-op before the page defines setMaxHeightAfterLoad.
            if (!FirebaseConfigManager.getBoolean("isDisGLMaxHeight")) evaluateJavascript(
                "typeof setMaxHeightAfterLoad==='function'&&setMaxHeightAfterLoad(${this.maxHeight})"
            ) { result ->
                LogUtils.debugInfo(TAG, "Set max height after load result: $result")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Failures are reported as an analytics event with the exception message.
            FirebaseLogger.logEvent(
                "solve_get_gl_max_size_error", mapOf(
                    "setSizeError" to e.message.toString()
                )
            )
        }
    }


    interface OnRequestScrollToBottomListener {
        fun onRequestScrollToBottom()
    }

    interface TypingListener {
        fun onTypingComplete()
    }

    interface LoadGraphErrorListener {
        fun onError()
    }

    /**
     * hasInit is true once the page has been initialized by initViewForNative or a graph render;
     * isRendering gates tryRender.
     */
    private var hasInit = false
    private var isRendering = false

    /**
     * Property initializers and init blocks run in source order, so this block comes after every
     * field restartWebView uses, such as handler, mLifeListener and these flags; moved earlier, it
     * would see them uninitialized.
     */
    init {
        restartWebView()
    }

}
