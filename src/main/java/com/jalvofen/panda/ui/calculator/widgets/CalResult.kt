/*
 * Shows one line of text for the calculator result by inflating its layout into itself and
 * exposing the text view's content as a property.
 */
package com.jalvofen.panda.ui.calculator.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.jalvofen.panda.databinding.ViewCalResultBinding

/**
 * Result line of the calculator, inflated from view_cal_result.
 */
class CalResult @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Attached to this frame at construction, so the text view exists before result is first read
     * or set.
     */
    private val binding = ViewCalResultBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Reads and writes go straight to the inflated text view, and no separate copy is kept.
     */
    var result: CharSequence
        get() = binding.tvResult.text
        set(value) {
            binding.tvResult.text = value
        }
}
