/*
 * A reusable title bar that inflates view_title into this RelativeLayout, keeps references to its
 * child views and applies the TitleView XML attributes to them once in the constructor. After
 * construction, the public setters change the back icon, title text and right-hand button directly
 * on those cached child views. The two click setters route taps through clickNoRepeat rather than
 * setting plain listeners.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.R

class TitleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Unlike the other child views this one is public and mutable, so callers can reach the back
     * image view directly.
     */
    var backButton: AppCompatImageView
    private val titleLayout: View
    private val rightButton: AppCompatTextView

    private val titleTextView: TextView
    private val bottomLine: View

    init {
        // Inflation must come first: the findViewById lookups below only find the children once
        // view_title is attached to this layout.
        inflate(context, R.layout.view_title, this)

        backButton = findViewById(R.id.back_button)
        titleLayout = findViewById(R.id.layoutTitle)
        rightButton = findViewById(R.id.right_button)
        titleTextView = findViewById(R.id.title_text_view)
        bottomLine = findViewById(R.id.viewBottomLine)

        context.obtainStyledAttributes(attrs, R.styleable.TitleView, defStyleAttr, 0).apply {
            titleTextView.text = getString(R.styleable.TitleView_titleText)
            // The size is read in pixels. Without titleSize it falls back to 18sp converted to
            // pixels, e.g. 54px at a scaled density of 3. COMPLEX_UNIT_PX keeps setTextSize from
            // scaling that value again.
            titleTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelSize(
                    R.styleable.TitleView_titleSize,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_SP, 18f, context.resources.displayMetrics
                    ).toInt()
                ).toFloat()
            )

            // Maps the integer attribute codes: 1 hides the view but keeps its space, 2 removes it
            // from layout, and any other value (including the default 0) shows it.
            fun setVisibilityMode(view: View, mode: Int) {
                view.visibility = when (mode) {
                    1 -> View.INVISIBLE
                    2 -> View.GONE
                    else -> View.VISIBLE
                }
            }

            setVisibilityMode(backButton, getInt(R.styleable.TitleView_backVisibility, 0))
            setVisibilityMode(bottomLine, getInt(R.styleable.TitleView_bottomLineVisibility, 0))
            // The right button defaults to 2, so it stays gone unless the layout asks for it.
            setVisibilityMode(rightButton, getInt(R.styleable.TitleView_rightVisibility, 2))

            val rightText = getString(R.styleable.TitleView_rightText)
            rightButton.text = rightText

            val drawable = getDrawable(R.styleable.TitleView_titleBackground)
            // With no titleBackground set, the bar falls back to the primary background colour
            // resource.
            titleLayout.background =
                drawable ?: ContextCompat.getDrawable(context, R.color.color_bg_primary)

            titleTextView.setTextColor(
                getColor(
                    R.styleable.TitleView_titleColor,
                    ContextCompat.getColor(context, R.color.color_text_primary)
                )
            )

            // Recycle only after every attribute above has been read; the TypedArray must not be
            // touched afterwards.
            recycle()
        }
    }

    fun setBackClickListener(listener: OnClickListener) {
        backButton.clickNoRepeat { listener.onClick(it) }
    }

    fun setLeftBackImage(@DrawableRes resId: Int) {
        backButton.setImageResource(resId)
    }

    fun setRightClickListener(listener: OnClickListener) {
        rightButton.clickNoRepeat { listener.onClick(it) }
    }

    fun setRightText(text: String) {
        rightButton.text = text
    }

    /**
     * Takes View visibility constants (VISIBLE, INVISIBLE, GONE), not the 0/1/2 codes used by the
     * XML attributes.
     */
    fun setRightTextVisible(visible: Int) {
        rightButton.visibility = visible
    }

    fun setText(text: String) {
        titleTextView.text = text
    }

}
