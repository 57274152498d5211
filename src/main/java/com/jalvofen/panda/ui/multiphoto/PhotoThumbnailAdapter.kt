/*
 * Renders the photo thumbnails, marks one selected item with a white rounded border, and reports
 * taps on an item or its delete button as adapter positions. DiffUtil matches items by id and
 * compares contents with equals. submitList copies the incoming list, so later changes to the
 * caller's list do not affect the diff. selectedIndex is kept apart from the items and is redrawn
 * with notifyItemChanged both when it changes and after each list update.
 */
package com.jalvofen.panda.ui.multiphoto

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalvofen.panda.databinding.ItemPhotoThumbnailBinding
import java.io.File

/**
 * 底部缩略图条 Adapter，使用 ListAdapter + DiffUtil 优化刷新性能。
 */
class PhotoThumbnailAdapter(
    private val onItemClick: (Int) -> Unit,
    private val onDeleteClick: (Int) -> Unit
) : ListAdapter<MultiPhotoItem, PhotoThumbnailAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<MultiPhotoItem>() {
            override fun areItemsTheSame(oldItem: MultiPhotoItem, newItem: MultiPhotoItem): Boolean {
                // The same id means the same photo even after its crop changes, so an edit rebinds
                // the row in place instead of removing and inserting it.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: MultiPhotoItem, newItem: MultiPhotoItem): Boolean {
                // Uses MultiPhotoItem equality, so a changed croppedPath triggers a rebind.
                return oldItem == newItem
            }
        }
    }

    class ViewHolder(val binding: ItemPhotoThumbnailBinding) : RecyclerView.ViewHolder(binding.root)

    /** 当前选中图片的位置索引 */
    var selectedIndex: Int = -1
        set(value) {
            // Both the old and the new row are redrawn so the border moves; indexes outside 0
            // until itemCount, such as -1, are skipped.
            val old = field
            field = value
            if (old in 0 until itemCount) notifyItemChanged(old)
            if (value in 0 until itemCount) notifyItemChanged(value)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemPhotoThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Selection is read only at bind time, which is why every selectedIndex change must call
        // notifyItemChanged.
        val isSelected = position == selectedIndex
        val b = holder.binding

        // Glide 加载缩略图
        Glide.with(b.ivThumbnail)
            .load(File(item.getDisplayPath()))
            .centerCrop()
            .into(b.ivThumbnail)

        // 选中态边框
        val density = b.root.context.resources.displayMetrics.density
        val drawable = GradientDrawable().apply {
            // The 12 dp radius and 2 dp stroke are converted to pixels; for example, at density 3
            // the stroke is (6 + 0.5).toInt() = 6 px. Unselected items get a transparent stroke of
            // the same width, so only the colour differs.
            cornerRadius = 12 * density
            setStroke(
                (2 * density + 0.5f).toInt(),
                if (isSelected) Color.WHITE else Color.TRANSPARENT
            )
        }
        b.layoutThumbnail.background = drawable

        // 点击跳转（使用 bindingAdapterPosition 获取当前位置）
        holder.itemView.setOnClickListener {
            // The position is read at click time instead of at bind time, because rows move after
            // inserts and deletes; NO_POSITION, while a row is being removed, is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClick(pos)
        }

        // 删除按钮（使用 bindingAdapterPosition 获取当前位置）
        b.layoutDelete.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onDeleteClick(pos)
        }
    }

    /**
     * submitList 后刷新选中态。
     */
    override fun submitList(list: MutableList<MultiPhotoItem>?) {
        // The copy gives ListAdapter a list separate from the caller's mutable one. After the diff
        // is applied, the callback rebinds the selected row, because diffing alone does not rebind
        // an unchanged item whose selection changed.
        super.submitList(list?.toList()) {
            // 列表更新完成后，确保选中态正确刷新
            if (selectedIndex in 0 until itemCount) {
                notifyItemChanged(selectedIndex)
            }
        }
    }
}
