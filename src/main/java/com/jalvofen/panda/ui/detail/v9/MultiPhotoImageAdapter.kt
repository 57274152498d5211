package com.jalvofen.panda.ui.detail.v9

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalvofen.panda.R
import java.io.File

class MultiPhotoImageAdapter(
    private val imagePaths: List<String>,
    private val onItemClick: ((Int) -> Unit)? = null
) : RecyclerView.Adapter<MultiPhotoImageAdapter.PhotoViewHolder>() {

    class PhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.ivPhoto)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_multi_photo_page, parent, false)
        return PhotoViewHolder(view)
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        val path = imagePaths[position]
        // 判断是网络图片还是本地图片
        val requestBuilder = if (path.startsWith("http://") || path.startsWith("https://")) {
            // 网络图片
            Glide.with(holder.itemView.context)
                .load(path)
        } else {
            // 本地图片
            val file = File(path)
            // The existence check runs on each bind, and a missing file still starts a Glide
            // request, so the recycled view shows the placeholder rather than a previous item's
            // image.
            if (file.exists()) {
                Glide.with(holder.itemView.context)
                    .load(file)
            } else {
                // 文件不存在，显示占位图
                Glide.with(holder.itemView.context)
                    .load(R.color.bg_item)
            }
        }

        requestBuilder
            .centerInside() // 居中显示
            .into(holder.imageView)

        // The listener captures the position at bind time, which stays valid because this adapter
        // never changes its list.
        holder.itemView.setOnClickListener {
            onItemClick?.invoke(position)
        }
    }

    override fun getItemCount(): Int = imagePaths.size
}
