/*
 * Shows picked image Uris as thumbnails, each with a remove button. submit replaces the whole list
 * and redraws every row. A remove tap only reports the Uri through onRemove and does not change
 * the list, so the caller must submit the new list.
 */
package com.jalvofen.panda.ui.dialog

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalvofen.panda.databinding.ItemReanswerImageBinding

class ReAnswerImageAdapter(
    private val onRemove: (Uri) -> Unit
) : RecyclerView.Adapter<ReAnswerImageAdapter.VH>() {

    private val images = arrayListOf<Uri>()

    @SuppressLint("NotifyDataSetChanged")
    fun submit(data: List<Uri>) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not affect the rows.
        images.clear()
        images.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemReanswerImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding, onRemove)
    }

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(images[position])
    }

    class VH(private val binding: ItemReanswerImageBinding, private val onRemove: (Uri) -> Unit)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(uri: Uri) {
            // Glide first shows a preview at a tenth of the size, then the full image.
            Glide.with(itemView.context).load(uri).thumbnail(0.1f).into(binding.ivThumb)
            // The listener is set again on every bind, so a recycled holder reports its current
            // Uri.
            binding.btnRemove.setOnClickListener { onRemove(uri) }
        }
    }
}
