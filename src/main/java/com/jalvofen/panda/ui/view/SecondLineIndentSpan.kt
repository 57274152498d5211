/*
 * Gives a paragraph a hanging indent: its first line starts at the margin and each later line is
 * pushed in by indentPx. The default indent is 20dp, converted with ConvertUtils.dp2px. Nothing is
 * drawn in the margin.
 */
package com.jalvofen.panda.ui.view

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import com.blankj.utilcode.util.ConvertUtils

class SecondLineIndentSpan(private val indentPx: Int = ConvertUtils.dp2px(20f)) : LeadingMarginSpan {

    // 第一行缩进为0，后续行缩进为 indentPx
    override fun getLeadingMargin(first: Boolean): Int {
        return if (first) 0 else indentPx
    }

    // 不需要绘制任何东西，保持空实现
    override fun drawLeadingMargin(
        canvas: Canvas?,
        paint: Paint?,
        x: Int,
        dir: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence?,
        start: Int,
        end: Int,
        first: Boolean,
        layout: Layout?
    ) {
        // 空实现，不绘制任何东西
    }

}
