/*
 * Paints grid lines over a RecyclerView's visible items. It draws a vertical bar to the right of
 * each cell that does not end a row, and a horizontal bar under each cell outside the last
 * spanCount children. No item offsets are reserved, so the bars overlap the space next to each
 * cell.
 */
package com.jalvofen.panda.ui.calculator.keyboard

import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridDividerDecoration(private val dividerSize: Int, private val dividerColor: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply {
        color = dividerColor
        style = Paint.Style.FILL
    }

    /**
     * onDrawOver runs after the children draw, so the lines sit on top of the key backgrounds.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val childCount = parent.childCount
        val layoutManager = parent.layoutManager as? GridLayoutManager
        // A non-grid layout manager is treated as one column, so no vertical bars are drawn.
        val spanCount = layoutManager?.spanCount ?: 1
        val parentWidth = parent.width

        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams

            // Draw vertical divider to the right of the item (except at row end)
            if ((i + 1) % spanCount != 0) {
                // The bar starts at the child's right edge plus its margin and is dividerSize
                // pixels wide.
                val left = child.right + params.rightMargin
                val top = child.top - params.topMargin
                val right = left + dividerSize
                val bottom = child.bottom + params.bottomMargin
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }

            // Draw horizontal divider below the item (except for last row)
            if (i < childCount - spanCount) {
                val left = child.left - params.leftMargin
                val right = child.right + params.rightMargin
                val top = child.bottom + params.bottomMargin
                val bottom = top + dividerSize
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
        }
    }
}
