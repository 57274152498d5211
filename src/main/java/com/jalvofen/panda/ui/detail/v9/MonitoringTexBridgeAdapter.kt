/*
 * Implements the TeX bridge by forwarding each call to the fragment's compatibility renderer,
 * looked up through compatRenderer() on every call. Page loading and stream completion pass
 * through unchanged.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.ui.detail.v9.render.bridge.TexBridgeAdapter
import org.json.JSONObject

/**
 * v9 TeX Bridge 监控适配器。
 *
 * 将调用转发到 `AnswerAttemptFragmentV9` 的兼容渲染器。
 */
class MonitoringTexBridgeAdapter(
    private val fragment: AnswerAttemptFragmentV9
) : TexBridgeAdapter {
    override fun ensureCompatPageLoaded() {
        fragment.compatRenderer().ensureCompatPageLoaded()
    }

    /**
     * Both render methods always pass true as the renderer's second argument.
     */
    override fun renderCompatHistorySolveContent(solveContent: JSONObject) {
        fragment.compatRenderer().renderCompatHistorySolveContent(solveContent, true)
    }

    override fun renderCompatStreamSolveContent(solveContent: JSONObject) {
        fragment.compatRenderer().renderCompatStreamSolveContent(solveContent, true)
    }

    override fun notifyStreamDone() {
        fragment.compatRenderer().notifyStreamDone()
    }
}
