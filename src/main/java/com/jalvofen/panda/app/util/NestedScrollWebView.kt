package com.jalvofen.panda.app.util

import android.content.Context
import android.util.AttributeSet

/**
 * A [NestedScrollTeXView] that also follows the page's horizontally scrolling tables: while one
 * scrolls, the parents may not take the touch and no nested vertical scroll is started.
 */
open class NestedScrollWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NestedScrollTeXView(context, attrs, defStyleAttr) {

    fun setTableScrolling(scrolling: Boolean) {
        parent?.requestDisallowInterceptTouchEvent(scrolling)
        isNestedScrollingEnabled = !scrolling
    }
}
