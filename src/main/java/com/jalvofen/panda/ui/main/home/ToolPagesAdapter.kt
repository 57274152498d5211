/*
 * Splits all HomeTool entries into pages of six and shows each page as one pager item by filling
 * the page layout's six fixed slots. On a short last page, unused slots are made invisible rather
 * than gone, so the grid keeps its shape. Filled slots get a title, a text colour, a tinted icon,
 * a background colour and a click that passes the tool to onToolClick.
 */
package com.jalvofen.panda.ui.main.home

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.databinding.ItemNewHomeToolPageBinding

internal class ToolPagesAdapter(
    private val onToolClick: (HomeTool) -> Unit
) : RecyclerView.Adapter<ToolPagesAdapter.Holder>() {

    /**
     * For example, 14 entries give pages of 6, 6 and 2, so getItemCount returns 3.
     */
    private val toolPages = HomeTool.entries.chunked(6)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val binding = ItemNewHomeToolPageBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return Holder(binding)
    }

    override fun getItemCount(): Int = toolPages.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val binding = holder.binding
        val toolBindings = listOf(
            binding.tool0,
            binding.tool1,
            binding.tool2,
            binding.tool3,
            binding.tool4,
            binding.tool5
        )
        toolBindings.forEachIndexed { index, toolBinding ->
            val tool = toolPages[position].getOrNull(index)
            toolBinding.root.visibility = if (tool == null) View.INVISIBLE else View.VISIBLE
            // Clearing first stops a recycled slot that is now empty from keeping the previous
            // page's click.
            toolBinding.root.setOnClickListener(null)
            if (tool == null) {
                return@forEachIndexed
            }
            val context = toolBinding.root.context
            toolBinding.title.setText(tool.title())
            toolBinding.title.setTextColor(ContextCompat.getColor(context, tool.textColorRes()))
            toolBinding.icon.setImageResource(tool.iconRes())
            // The icon is tinted with the same colour as the title text.
            toolBinding.icon.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(context, tool.textColorRes())
            )
            toolBinding.root.shapeDrawableBuilder
                .setSolidColor(ContextCompat.getColor(context, tool.backgroundColorRes()))
                .intoBackground()
            toolBinding.root.clickNoRepeat { onToolClick(tool) }
        }
    }

    class Holder(
        val binding: ItemNewHomeToolPageBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
