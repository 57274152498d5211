/*
 * Logs a debug message when the V3 renderer page finishes preloading, and does nothing else.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.libbase.util.LogUtils

/**
 * TeXViewV3 预加载回调
 *
 * 页面加载完成时仅记录日志。
 */
class TeXViewV3PreloadCallback : TeXViewV3.Callback {
    override fun onPageFinished() {
        LogUtils.debugInfo("TeXViewPreloader", "✅ [V3] markdown-renderer 页面预加载完成")
    }
}
