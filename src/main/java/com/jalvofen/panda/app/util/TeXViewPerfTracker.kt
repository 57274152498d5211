/*
 * Times the load of a WebView page and sends one analytics event with the result and device
 * details. Callers drive it in order: onLoadStart, onPageStarted, onPageFinished, then
 * onFirstPaint or onError. onPageStarted arms a timer on the main looper that reports
 * "timeout_shell" unless onPageFinished, onFirstPaint or onError removes it first. All outcomes go
 * through reportOutcome, whose atomic flag lets only the first of success, error or timeout be
 * sent. A success needs both first paint and page finish, so a first paint that comes before page
 * finish is held and sent from onPageFinished.
 */
package com.jalvofen.panda.app.util

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.webkit.WebView

import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger

import java.util.concurrent.atomic.AtomicBoolean

/**
 * TeXViewV4 性能追踪器
 *
 * 负责收集页面加载各阶段耗时并通过 FirebaseLogger 上报。
 * 所有时间戳使用 SystemClock.elapsedRealtime()。
 */
internal class TeXViewPerfTracker(private val isCompat: Boolean) {

    companion object {
        private const val TAG = "TexViewPerf"
        /**
         * Delay from onPageStarted until the timeout outcome fires. onPageFinished cancels it, so
         * it limits only the shell load.
         */
        private const val SHELL_TIMEOUT_MS = 8_000L
    }

    // 性能埋点：各阶段时间戳（SystemClock.elapsedRealtime()）
    @Volatile var totalStartTime = 0L
    @Volatile var shellStartTime = 0L
    @Volatile var pageFinishedTime = 0L
    @Volatile var firstPaintTime = 0L
    // 标记是否需要在下次 onPageFinished 时补报（onFirstPaint 早于 onPageFinished 到达的边缘情况）
    @Volatile var firstPaintPending = false
    // 防止同一页面被 onFirstPaint/onError/timeout 多处重复上报（CAS 保证跨线程安全）
    private val reported = AtomicBoolean(false)
    /**
     * Bound to the main looper, so the timeout runnable always runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Kept as one instance so removeCallbacks can find and remove the same runnable that
     * postDelayed scheduled.
     */
    private val timeoutRunnable = Runnable { reportOutcome("timeout_shell") }

    fun onLoadStart() {
        totalStartTime = SystemClock.elapsedRealtime()
        LogUtils.debugInfo(TAG, "onLoadStart isCompat=$isCompat")
    }

    fun onPageStarted(webView: WebView) {
        shellStartTime = SystemClock.elapsedRealtime()
        // Parsed only while the version is still empty. A failed parse leaves it empty, so the
        // next onPageStarted tries again.
        if (webViewVersion.isEmpty()) webViewVersion = parseChromeVersion(webView)
        // Removing before posting means a repeated page start restarts the 8 s window instead of
        // adding a second timer.
        handler.removeCallbacks(timeoutRunnable)
        handler.postDelayed(timeoutRunnable, SHELL_TIMEOUT_MS)
        LogUtils.debugInfo(TAG, "onPageStarted +${shellStartTime - totalStartTime}ms")
    }

    fun onPageFinished() {
        pageFinishedTime = SystemClock.elapsedRealtime()
        handler.removeCallbacks(timeoutRunnable)
        LogUtils.debugInfo(TAG, "onPageFinished shell=${pageFinishedTime - shellStartTime}ms")
        // Sends the success that onFirstPaint held back because page finish had not happened yet.
        if (firstPaintPending) {
            firstPaintPending = false
            reportOutcome("success")
        }
    }

    fun onFirstPaint() {
        if (reported.get()) return
        if (shellStartTime == 0L) {
            // shellStartTime==0 表示新页面的 onPageStarted 尚未被调用，
            // 此时到达的事件视为上一页的旧 callback 残留，不上报。
            LogUtils.debugInfo(TAG, "onFirstPaint ignored (新页面尚未 onPageStarted，疑似旧页面残留事件)")
            return
        }
        // Keeps the earliest first paint. Later calls do not move the end point used for
        // dur_total_ms.
        if (firstPaintTime == 0L) firstPaintTime = SystemClock.elapsedRealtime()
        if (pageFinishedTime == 0L) {
            firstPaintPending = true
            LogUtils.debugInfo(TAG, "onFirstPaint pending（等待 onPageFinished）")
            if (pageFinishedTime == 0L) return
        }
        // Reached only when page finish has already been recorded, so success here has both
        // timestamps.
        handler.removeCallbacks(timeoutRunnable)
        reportOutcome("success")
    }

    /** 取消超时任务并以 errorType 作为 outcome 上报 */
    fun onError(errorType: String) {
        // The error outcome takes the flag, so a later timeout or first paint sends nothing.
        handler.removeCallbacks(timeoutRunnable)
        reportOutcome(errorType)
    }

    fun cancel() { handler.removeCallbacks(timeoutRunnable) }

    /** 重置 dur_total_ms 的时间起点（已上报后不再生效） */
    fun markUsageStart() {
        // Once the report is sent the origin no longer matters, so it is left alone.
        if (reported.get()) return
        totalStartTime = SystemClock.elapsedRealtime()
        LogUtils.debugInfo(TAG, "markUsageStart (reset dur_total_ms origin)")
    }

    /** WebView（Chrome）版本号，随报告一起上报 */
    @Volatile private var webViewVersion = ""

    /**
     * 从 UserAgent 中提取 Chrome 版本号（如 "Chrome/131.0.6778.200"），失败时返回空串。
     */
    private fun parseChromeVersion(view: WebView): String = try {
        Regex("Chrome/([\\d.]+)")
            .find(view.settings.userAgentString)
            ?.groupValues?.get(1) ?: ""
    } catch (_: Exception) { "" }

    private fun reportOutcome(outcome: String) {
        // compareAndSet lets exactly one caller past, even if the timeout and a callback race on
        // different threads. The flag is never cleared, so each tracker reports at most once.
        if (!reported.compareAndSet(false, true)) return

        // -1 marks a missing timestamp, for example a timeout or error that comes before
        // onPageFinished.
        val dShell = if (pageFinishedTime > 0 && shellStartTime > 0)
            pageFinishedTime - shellStartTime else -1L
        // dur_total_ms 以 firstPaintTime（用户实际看到渲染）为终点，而非 pageFinishedTime（空壳加载完成）。
        // pageFinishedTime 可能在 firstPaintTime 之后（暂存型 pending 路径），此时取较晚者。
        val endTime = when {
            firstPaintTime > 0 && pageFinishedTime > 0 -> maxOf(firstPaintTime, pageFinishedTime)
            firstPaintTime > 0 -> firstPaintTime
            else -> android.os.SystemClock.elapsedRealtime()
        }
        // Example: start 1000, first paint 1500, page finished 1700 gives end 1700 and dTotal 700.
        // Without a first paint the current time is used instead.
        val dTotal = if (totalStartTime > 0) endTime - totalStartTime else -1L

        // 手机内存：总 RAM 与可用 RAM
        val (totalMemory, availMemory) = try {
            // On any exception both memory values are sent as empty strings, so reporting still
            // goes ahead.
            DeviceUtil.getDeviceMemoryInfo(
                appContext)
        } catch (_: Exception) { "" to "" }

        val params = mapOf(
            "outcome" to outcome,
            "is_compat" to isCompat.toString(),
            "dur_shell_ms" to dShell.toString(),
            "dur_total_ms" to dTotal.toString(),
            "android_ver" to Build.VERSION.RELEASE,
            "sdk_int" to Build.VERSION.SDK_INT.toString(),
            "manufacturer" to Build.MANUFACTURER,
            "model" to Build.MODEL,
            "webview_ver" to webViewVersion,
            "total_memory" to totalMemory,
            "avail_memory" to availMemory
        )
        LogUtils.debugInfo(TAG, "report: outcome=$outcome total=${dTotal}ms shell=${dShell}ms")
        FirebaseLogger.logEvent("texview_v4_load_report", params)
    }
}
