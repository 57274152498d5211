package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Vertical container that keeps its content below the status bar by padding its top with the
 * status-bar inset (on top of its own padding from the layout).
 */
class StatusBarHolderLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val basePaddingTop = paddingTop

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(view.paddingLeft, basePaddingTop + top, view.paddingRight, view.paddingBottom)
            insets
        }
    }
}
