package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * LinearLayout that keeps its content below the status bar: its top padding is the layout's own
 * top padding plus the status-bar height from the window insets.
 */
class StatusBarHolderLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    private val baseTopPadding = paddingTop

    init {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            view.setPadding(view.paddingLeft, baseTopPadding + top, view.paddingRight, view.paddingBottom)
            insets
        }
    }
}
