/*
 * An EditText that stops its direct parent from intercepting touches for the whole gesture, so a
 * scrolling container cannot take drags meant for the text field.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText

import androidx.appcompat.app.AppCompatDialog

class NoConflictEditText constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EditText(context, attrs) {

    private var parentScrollView: AppCompatDialog? = null

    fun setParentScrollView(parent: AppCompatDialog) {
        parentScrollView = parent
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // This runs on every event, not just the first, and is undone only once the gesture ends
        // with UP or CANCEL.
        parent?.requestDisallowInterceptTouchEvent(true)
        val result = super.dispatchTouchEvent(ev)

        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            // 不再让父容器拦截事件
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        return result
    }
}
