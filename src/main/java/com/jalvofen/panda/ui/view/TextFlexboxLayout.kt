/*
 * A wrapping row of toggleable text chips built from FlexTagData items. Colours, stroke sizes and
 * corner radius come from XML attributes when given, and otherwise from app colour resources and
 * dp defaults. They are read once, at construction. setTags replaces all chips. Each click flips a
 * chip's selected state, restyles it and calls the tag-change listener. The selection properties
 * read the selected chips back from the children in layout order.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.flexbox.AlignContent
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.libbaseimpl.ext.getDp
import com.jalvofen.panda.R

/**
 * 自动管理标签样式的 FlexboxLayout。
 */
class TextFlexboxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FlexboxLayout(context, attrs, defStyleAttr) {
    private var backgroundColor: Int
    private var strokeColor: Int
    private var strokeSize: Int
    private var selectedBackgroundColor: Int
    private var selectedStrokeColor: Int
    private var selectedStrokeSize: Int
    private var radius: Int
    private var textColor: Int
    private var selectedTextColor: Int

    /**
     * These defaults must stay declared above the init block, because property initializers run in
     * declaration order and init reads them. The background default is the same colour for both
     * states, so by default selection shows only through stroke and text colour.
     */
    private val defaultBackgroundColor = ContextCompat.getColor(context, R.color.color_bg_primary)
    private val defaultSelectedBackgroundColor = ContextCompat.getColor(context, R.color.color_bg_primary)
    private val defaultStrokeColor = ContextCompat.getColor(context, R.color.asset_bar)
    private val defaultSelectedStrokeColor = ContextCompat.getColor(context, R.color.color_text_brand)
    private val defaultTextColor = ContextCompat.getColor(context, R.color.color_text_secondary)
    private val defaultSelectedTextColor = ContextCompat.getColor(context, R.color.color_text_brand)
    private val defaultRadius = getDp(8)
    private val defaultStrokeSize = getDp(1)
    private var onTagChangeListener: ((FlexTagData) -> Unit)? = null
    /**
     * Reads each selected child's view tag back as FlexTagData. A selected child whose tag is not
     * one yields null in the list.
     */
    val selectedTagDataList: List<FlexTagData?>
        get() = getChildTextViews().filter { it.isSelected }.map { it.tag as? FlexTagData }

    val selectedTags: List<TextView>
        get() = getChildTextViews().filter { it.isSelected }

    init {
        alignContent = AlignContent.STRETCH
        alignItems = AlignItems.STRETCH
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        justifyContent = JustifyContent.FLEX_START


        // Every styling var is assigned on both branches, which the compiler requires because none
        // of them has an initializer.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.TextFlexboxLayout,
                0, 0
            )

            // Indices into R.styleable.TextFlexboxLayout
            backgroundColor = typedArray.getColor(
                6, defaultBackgroundColor
            )
            strokeColor = typedArray.getColor(
                7, defaultStrokeColor
            )
            strokeSize = typedArray.getDimensionPixelSize(
                8, defaultStrokeSize
            )
            selectedBackgroundColor = typedArray.getColor(
                1, defaultSelectedBackgroundColor
            )
            selectedStrokeColor = typedArray.getColor(
                2, defaultSelectedStrokeColor
            )
            // Falls back to the unselected default stroke size, since there is no separate
            // selected default.
            selectedStrokeSize = typedArray.getDimensionPixelSize(
                3, defaultStrokeSize
            )
            radius = typedArray.getDimensionPixelSize(
                0, defaultRadius
            )
            textColor = typedArray.getColor(
                5, defaultTextColor
            )
            selectedTextColor = typedArray.getColor(
                4, defaultSelectedTextColor
            )
            typedArray.recycle()
        } else {
            backgroundColor = defaultBackgroundColor
            strokeColor = defaultStrokeColor
            strokeSize = defaultStrokeSize
            selectedBackgroundColor = defaultSelectedBackgroundColor
            selectedStrokeColor = defaultSelectedStrokeColor
            selectedStrokeSize = defaultStrokeSize
            radius = defaultRadius
            textColor = defaultTextColor
            selectedTextColor = defaultSelectedTextColor
        }
    }

    fun setOnTagChangeListener(listener: (FlexTagData) -> Unit) {
        onTagChangeListener = listener
    }

    // 设置标签数据
    fun setTags(tags: List<FlexTagData>) {
        // Removing all children also discards any selection, so reloaded chips start unselected.
        // Chips are added in list order.
        removeAllViews()
        tags.forEach { tag ->
            addView(createTagView(tag))
        }
    }


    private fun createTagView(tag: FlexTagData): ShapeTextView {
        return ShapeTextView(context).apply {
            text = tag.text
            // 保存 tag 到 view，方便回显和筛选
            this.tag = tag
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {

                // Margins and padding are dp times display density, truncated. At density 2.75,
                // 6dp becomes 16px and 12dp becomes 33px.
                topMargin = (6 * resources.displayMetrics.density).toInt()
                rightMargin = (12 * resources.displayMetrics.density).toInt()
            }
            // 设置内边距
            setPadding(
                (12 * resources.displayMetrics.density).toInt(),
                (4 * resources.displayMetrics.density).toInt(),
                (12 * resources.displayMetrics.density).toInt(),
                (6 * resources.displayMetrics.density).toInt()
            )
            gravity = Gravity.CENTER
            isClickable = true
            isFocusable = true
            isSelected = false
            applyTagStyle(this, false)
            // The click toggles the chip, restyles it, then notifies the listener with the chip's
            // data. Because the flag has already flipped, the listener sees the new state through
            // selectedTags.
            setOnClickListener {
                isSelected = !isSelected
                applyTagStyle(this, isSelected)
                onTagChangeListener?.invoke(tag)
            }
        }
    }

    /**
     * Only TextView children count, so any other child added to the layout is ignored by the
     * selection properties.
     */
    private fun getChildTextViews(): List<TextView> {
        val arrays = mutableListOf<TextView>()
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is TextView) {
                arrays.add(v)
            }
        }
        return arrays
    }

    private fun applyTagStyle(tv: ShapeTextView, selected: Boolean) {
        // Picks the colours and stroke size for the given state. The radius is shared by both
        // states.
        val bgColor = if (selected) selectedBackgroundColor else backgroundColor
        val strkColor = if (selected) selectedStrokeColor else strokeColor
        val strkSize = if (selected) selectedStrokeSize else strokeSize
        val txtColor = if (selected) selectedTextColor else textColor


        tv.shapeDrawableBuilder
            .setStrokeColor(strkColor)
            ?.setSolidColor(bgColor)
            ?.setRadius(radius.toFloat())
            ?.setStrokeSize(strkSize)
            ?.intoBackground()
        tv.setTextColor(txtColor)
    }
}
