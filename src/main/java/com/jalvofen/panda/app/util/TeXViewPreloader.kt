package com.jalvofen.panda.app.util

import android.content.Context
import android.content.MutableContextWrapper
import android.webkit.WebView

/**
 * Creates a TeX WebView ahead of the screen that shows it, so its page is loaded by then. Each
 * preloaded view is handed out once; a V4 view only after its page finished loading (V3 reports
 * no such state). The view is moved onto the context of the screen that takes it.
 */
object TeXViewPreloader {
    enum class TeXViewType { V3, V4 }

    private val views = mutableMapOf<TeXViewType, WebView>()
    private val loaded = mutableSetOf<TeXViewType>()

    fun preload(context: Context, type: TeXViewType) {
        if (views.containsKey(type)) return
        val wrapper = MutableContextWrapper(context)
        views[type] = when (type) {
            TeXViewType.V3 -> TeXViewV3(wrapper).apply { callback = TeXViewV3PreloadCallback() }
            TeXViewType.V4 -> TeXViewV4(wrapper).apply { callback = TeXViewV4PreloadCallback(this) }
        }
    }

    fun markPreloaded(view: WebView) {
        views.entries.firstOrNull { it.value === view }?.let { loaded += it.key }
    }

    fun getPreloadedWebView(context: Context, type: TeXViewType): WebView? {
        if (type == TeXViewType.V4 && type !in loaded) return null
        val view = views.remove(type) ?: return null
        loaded -= type
        (view.context as? MutableContextWrapper)?.baseContext = context
        return view
    }

    fun clearAll() {
        views.values.forEach { it.destroy() }
        views.clear()
        loaded.clear()
    }
}
