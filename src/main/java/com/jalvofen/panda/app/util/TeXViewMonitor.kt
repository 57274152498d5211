/*
 * Times TeX WebView page loads per view. onPageStarted stores a start time. onLoadResource counts
 * resources while that record exists. onPageFinished or onWebViewDestroy removes the record, and
 * onPageFinished also logs the elapsed milliseconds and the count. A second start on the same view
 * replaces its record, which restarts the clock and the count.
 */
package com.jalvofen.panda.app.util

import android.os.SystemClock
import android.webkit.WebView
import com.jalvofen.libbase.util.LogUtils
import java.util.WeakHashMap

/**
 * Logs how long each TeX WebView page takes to load and how many resources it loads.
 */
object TeXViewMonitor {
    private const val TAG = "TeXViewMonitor"

    private class PageLoad(val url: String?, val isV4: Boolean, val start: Long) {
        var resources = 0
    }

    /**
     * Weak keys let a view that is never finished or destroyed be collected together with its
     * record.
     */
    private val loads = WeakHashMap<WebView, PageLoad>()

    fun onPageStarted(view: WebView, url: String?, isV4: Boolean = false) {
        loads[view] = PageLoad(url, isV4, SystemClock.elapsedRealtime())
    }

    fun onLoadResource(view: WebView, url: String?) {
        loads[view]?.let { it.resources++ }
    }

    fun onPageFinished(view: WebView, url: String?) {
        val load = loads.remove(view) ?: return
        LogUtils.debugInfo(
            TAG,
            "page ${url ?: load.url} v4=${load.isV4} loaded in ${SystemClock.elapsedRealtime() - load.start} ms, resources=${load.resources}"
        )
    }

    fun onWebViewDestroy(view: WebView) {
        loads.remove(view)?.let { LogUtils.debugInfo(TAG, "destroyed before ${it.url} finished loading") }
    }
}
