/*
 * Implements the bridge by forwarding each call to the TeXViewV4 returned by the provider lambda.
 * The lambda is invoked afresh on every call, so the adapter never keeps a reference to the view.
 * The single-argument render overloads route into the two-argument ones with monitoring off, so
 * each render path has one null check and one forwarding site.
 */
package com.jalvofen.panda.ui.detail.v9.render.bridge

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.TeXViewV4
import org.json.JSONObject

/**
 * V4 桥接实现，直接转发到 TeXViewV4；TeXViewV4 为空时只记录日志。
 */
class TexBridgeAdapterV4(
    private val webViewProvider: () -> TeXViewV4?
) : TexBridgeAdapter {
    override fun ensureCompatPageLoaded() {
        // A null view turns this into a logged no-op. Nothing is queued, so a later call must be
        // made once the view exists.
        val texView = webViewProvider()
        if (texView == null) {
            LogUtils.debugInfo("TexBridgeAdapterV4", "ensureCompatPageLoaded: texView为空")
            return
        }
        texView.ensureCompatPageLoaded()
    }

    override fun notifyStreamDone() {
        val texView = webViewProvider()
        if (texView == null) {
            LogUtils.debugInfo("TexBridgeAdapterV4", "notifyStreamDone: texView为空")
            return
        }
        texView.notifyStreamDone()
    }

    override fun renderCompatHistorySolveContent(solveContent: JSONObject) {
        // Example: a history render called without a flag reaches TeXViewV4 as
        // renderCompatHistorySolveContent(solveContent, false).
        renderCompatHistorySolveContent(solveContent, monitorDispatch = false)
    }

    override fun renderCompatHistorySolveContent(
        solveContent: JSONObject,
        monitorDispatch: Boolean
    ) {
        val texView = webViewProvider()
        if (texView == null) {
            LogUtils.debugInfo("TexBridgeAdapterV4", "renderCompatHistorySolveContent: texView为空")
            return
        }
        texView.renderCompatHistorySolveContent(solveContent, monitorDispatch)
    }

    override fun renderCompatStreamSolveContent(solveContent: JSONObject) {
        renderCompatStreamSolveContent(solveContent, monitorDispatch = false)
    }

    override fun renderCompatStreamSolveContent(
        solveContent: JSONObject,
        monitorDispatch: Boolean
    ) {
        val texView = webViewProvider()
        if (texView == null) {
            LogUtils.debugInfo("TexBridgeAdapterV4", "renderCompatStreamSolveContent: texView为空")
            return
        }
        texView.renderCompatStreamSolveContent(solveContent, monitorDispatch)
    }

    companion object
}
