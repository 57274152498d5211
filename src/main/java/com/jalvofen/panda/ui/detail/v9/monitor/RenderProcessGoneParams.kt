package com.jalvofen.panda.ui.detail.v9.monitor

import kotlin.ranges.coerceAtLeast

/**
 * 渲染进程死亡（android_webview render_process_gone）监控入参构造器。
 *
 * 以 critical error 上报（is_critical=true）。
 * 参数中不含题目或用户信息。
 * 纯函数 object，零 Android 依赖——JVM 单测无需 mock。
 */
object RenderProcessGoneParams {

    /**
     * @param didCrash 渲染进程是否因崩溃而终止
     * @param hasRendered 渲染进程死亡前页面是否已渲染过
     * @param firstRenderedAtMs 页面首次渲染时刻（null 或未渲染过时 ms_since_first_render 为 -1）
     * @param nowMs 当前时间（由调用方传入，便于测试注入）
     */
    fun build(
        didCrash: Boolean,
        hasRendered: Boolean,
        firstRenderedAtMs: Long?,
        nowMs: Long,
    ): Map<String, Any?> {
        // -1 means never rendered or no timestamp; clamping at 0 keeps real values apart from it,
        // e.g. now 5000 and first render 5200 give 0, not -200.
        val msSinceFirstRender = if (hasRendered && firstRenderedAtMs != null) {
            (nowMs - firstRenderedAtMs).coerceAtLeast(0L)
        } else -1L
        // Only the three flags and the duration vary between calls; every other value here is
        // fixed.
        return mapOf(
            "component_name" to "android_webview",
            "error_message" to "render_process_gone",
            "is_critical" to true,
            "error_source" to "android_webview",
            "did_crash" to didCrash,
            "had_rendered" to hasRendered,
            "ms_since_first_render" to msSinceFirstRender,
        )
    }
}
