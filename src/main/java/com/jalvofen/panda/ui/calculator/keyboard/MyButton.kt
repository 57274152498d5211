/*
 * A calculator key: a FrameLayout holding one child, which is a text, an image or any given view.
 * It runs optional callbacks on click and long click, each with a keyboard haptic tap. The touch
 * listener swaps the background to the pressed color while a finger is down and restores it on
 * release or cancel. The styling fields are read only when setChildText builds its TextView, so
 * they must be set before that call.
 */
package com.jalvofen.panda.ui.calculator.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import com.blankj.utilcode.util.SizeUtils
import com.jalvofen.panda.R

@SuppressLint("ClickableViewAccessibility")
class MyButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var onPressed: (() -> Unit)? = null
    var onLongPress: (() -> Unit)? = null

    private var child: View? = null
    /**
     * This is read only by setChildText, so changing it later does not restyle text already shown.
     */
    var isSetBold = false
    var fontSize = 22f
    var fontColor = ContextCompat.getColor(context, R.color.color_text_primary)
    var pressedBackgroundColor = ContextCompat.getColor(context, R.color.keyboard_normal_pressed_bg)
    /**
     * This is applied at init, on release or cancel, and again by setChildImage and setChildText.
     */
    var originalBackground = ContextCompat.getColor(context, R.color.color_bg_primary)



    init {
        isClickable = true
        isFocusable = true
        setBackgroundColor(originalBackground)
        setMinimumHeight(SizeUtils.dp2px(60f))

        setOnClickListener {
            onPressed?.invoke()
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        }

        setOnLongClickListener {
            onLongPress?.invoke()
            performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
            // Returning true marks the long press as handled, so Android does not also fire the
            // click when the finger lifts.
            true
        }

        // Returning false lets the event continue to the view's own click and long-click handling.
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    setBackgroundColor(pressedBackgroundColor)
                }
                // Handling ACTION_CANCEL clears the highlight when the gesture is taken away, for
                // example by a parent that intercepts it.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    setBackgroundColor(originalBackground)
                }
            }
            false
        }
    }

    /**
     * Unlike the other setters, this one leaves the background as it is.
     */
    fun setChild(view: View) {
        removeAllViews()
        child = view
        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        addView(view, params)
    }

    fun setChildImage(resId: Int, size: Int) {
        val image = AppCompatImageView(context).apply {
            setImageResource(resId)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The tint is always the primary text color, regardless of fontColor.
            imageTintList = ContextCompat.getColorStateList(context, R.color.color_text_primary)
        }

        // size is used as the width and height in pixels, centered in the button.
        val params = LayoutParams(size, size).apply {
            gravity = Gravity.CENTER
        }

        removeAllViews()
        child = image
        addView(image, params)
        setBackgroundColor(originalBackground)
    }

    fun setChildText(text: String){
        val tv = TextView(context).apply {
            setText(text)
            // The single-argument setTextSize takes scaled pixels (sp).
            setTextSize(fontSize)
            setTextColor(fontColor)
            typeface = ResourcesCompat.getFont(
                context, if (isSetBold) R.font.inter_bold else R.font.inter_regular
            )
            gravity = Gravity.CENTER
        }
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
        }
        removeAllViews()
        child = tv
        addView(tv, layoutParams)
        setBackgroundColor(originalBackground)
    }
}
