package com.jalvofen.panda.ui.detail.v9.monitor

import kotlin.ranges.coerceAtLeast

/**
 * 答案页离开时的监控入参构造器。
 *
 * 参数中不含题目内容或用户信息。
 * build() 纯构造 Map，不做 IO。
 */
object SolvePageLeaveParams {

    /**
     * @param hasRendered 离开前页面是否已渲染过
     * @param hasFail 离开前是否出现过错误
     * @param elapsedSinceEnterMs 进入页面至今的停留时长（负值按 0 计）
     */
    fun build(
        hasRendered: Boolean,
        hasFail: Boolean,
        elapsedSinceEnterMs: Long,
    ): Map<String, Any?> = mapOf(
        "had_rendered" to hasRendered,
        "had_fail" to hasFail,
        "elapsed_since_enter_ms" to elapsedSinceEnterMs.coerceAtLeast(0L),
    )
}
