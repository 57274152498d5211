/*
 * Two-button horizontal toggle in which exactly one of the basic and functions buttons is
 * selected, starting with the basic one. Clicks and setSelection both go through selectIndex,
 * which rewrites the selection flags, repaints both buttons, notifies the listener and plays a
 * keyboard-tap haptic, in that order. The binding is inflated during init, cleared on detach and
 * bound again on reattach, so a repaint or button access while detached throws through
 * currentBinding.
 */
package com.jalvofen.panda.ui.calculator

import android.content.Context
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewMyTogglesBinding

class MyTogglesView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val selectedBgColor = ContextCompat.getColor(context, R.color.blue_primary)
    private val selectedTextColor = ContextCompat.getColor(context, R.color.white)
    private val unselectedBgColor = ContextCompat.getColor(context, R.color.gray_light)
    private val unselectedTextColor = ContextCompat.getColor(context, R.color.color_text_primary)
    private val borderColor = ContextCompat.getColor(context, R.color.gray_light)

    private var binding: ViewMyTogglesBinding? = null

    /**
     * Index 0 maps to btnBasic and index 1 to btnFunctions; after any selectIndex call exactly one
     * entry is true.
     */
    private var selectionStates = mutableListOf(true, false)

    init {
        inflateBinding()
        bindClickListeners()
    }

    private fun inflateBinding() {
        orientation = HORIZONTAL
        binding = ViewMyTogglesBinding.inflate(LayoutInflater.from(context), this, true)
    }

    private fun performHaptic() {
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
    }

    private fun bindClickListeners() {
        // Paints the initial state, with basic selected, before any click can happen.
        refreshButtons()

        currentBinding.btnBasic.setOnClickListener {
            selectIndex(0)
        }
        currentBinding.btnFunctions.setOnClickListener {
            selectIndex(1)
        }
    }

    /**
     * Index of the first true flag, for example 1 after the functions button is tapped.
     */
    val selection: Int
        get() = selectionStates.indexOfFirst { it }

    private fun selectIndex(newIndex: Int) {

        for (i in selectionStates.indices) {
            selectionStates[i] = (i == newIndex)
        }

        refreshButtons()
        toggleListener?.invoke(newIndex)
        performHaptic()
    }

    /**
     * Both buttons get the same border; only the background and text colours follow the selected
     * flag.
     */
    private fun refreshButtons() = with(currentBinding) {

        btnBasic.run {
            isSelected = selectionStates[0]
            setBackgroundColor(if (isSelected) selectedBgColor else unselectedBgColor)
            setTextColor(if (isSelected) selectedTextColor else unselectedTextColor)
            applyBorder(borderColor)
        }
        // Functions Button
        btnFunctions.run {
            isSelected = selectionStates[1]
            setBackgroundColor(if (isSelected) selectedBgColor else unselectedBgColor)
            setTextColor(if (isSelected) selectedTextColor else unselectedTextColor)
            applyBorder(borderColor)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The inflated children stay in this layout across a detach, so bind them again.
        if (binding == null) binding = ViewMyTogglesBinding.bind(getChildAt(0))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        binding = null
    }

    /**
     * Non-null accessor for the binding; it throws while the view is detached, between
     * onDetachedFromWindow and the next onAttachedToWindow.
     */
    private val currentBinding: ViewMyTogglesBinding
        get() = binding!!

    private var toggleListener: ((Int) -> Unit)? = null

    fun setOnToggleListener(listener: (Int) -> Unit) {
        toggleListener = listener
    }

    /**
     * Out-of-range indexes are ignored; a valid one also fires the listener and the haptic,
     * exactly as a click does.
     */
    fun setSelection(index: Int) {

        if (index in selectionStates.indices) {
            selectIndex(index)
        }
    }
}
