/*
 * Defines the rendering bridge contract. Callers make sure the compat page is loaded, push history
 * or streamed solve content as a JSONObject, and then signal that the stream is done. An
 * implementation that overrides only the single-argument render methods still satisfies the
 * two-argument calls, but it loses the monitoring choice.
 */
package com.jalvofen.panda.ui.detail.v9.render.bridge

import org.json.JSONObject

/**
 * 渲染桥接接口：页面加载、解题内容渲染和解答流结束通知。
 */
interface TexBridgeAdapter {
    /**
     * 按历史兼容字段渲染解题内容。
     */
    fun renderCompatHistorySolveContent(solveContent: JSONObject)

    /**
     * 发送历史 `solve_content` 并显式选择是否进入渲染监控。
     *
     * 默认实现忽略 [monitorDispatch]，转发到单参数版本。
     */
    fun renderCompatHistorySolveContent(solveContent: JSONObject, monitorDispatch: Boolean) {
        renderCompatHistorySolveContent(solveContent)
    }

    /**
     * 按流式兼容字段渲染解题内容增量。
     */
    fun renderCompatStreamSolveContent(solveContent: JSONObject)

    /**
     * 发送流式解答增量并显式选择是否进入渲染监控。
     *
     * 默认实现忽略 [monitorDispatch]，转发到单参数版本。
     */
    fun renderCompatStreamSolveContent(solveContent: JSONObject, monitorDispatch: Boolean) {
        renderCompatStreamSolveContent(solveContent)
    }

    /**
     * 确保 WebView 已加载 compat 页面。
     */
    fun ensureCompatPageLoaded()

    /**
     * 通知前端解答流结束。
     */
    fun notifyStreamDone()
}
