/*
 * On page finish, marks its own TeXViewV4 as preloaded in TeXViewPreloader, with a debug log
 * before and after the update.
 */
package com.jalvofen.panda.app.util

import com.jalvofen.libbase.util.LogUtils

/**
 * TeXViewV4 预加载回调
 *
 * 页面加载完成时通知 TeXViewPreloader 更新预加载状态。
 */
class TeXViewV4PreloadCallback(private val view: TeXViewV4) : TeXViewV4.Callback {
    override fun onPageFinished() {
        LogUtils.debugInfo("TeXViewPreloader", "✅ [V4] onPageFinished 触发，开始预加载 bundle.js")
        TeXViewPreloader.markPreloaded(view)
        LogUtils.debugInfo("TeXViewPreloader", "✅ [V4] 预加载完成，状态已更新")
    }
}
