/*
 * Binds the pages of a full-screen image pager. Each page is built from the ImageGalleryItem at
 * its position in the list, which the adapter keeps as given and never changes. Glide loads each
 * image into a recycled zoomable view. Load failures are passed to the caller's callback and are
 * not handled here.
 */
package com.jalvofen.panda.ui.detail.v9.media

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalvofen.panda.databinding.ItemImageGalleryFullscreenBinding

/**
 * Pages of the full-screen gallery: each loads the large image (the thumbnail first, when there
 * is one) into a zoomable view and reports a failed load with its item and position.
 */
class ImageGalleryFullscreenAdapter(
    private val images: List<ImageGalleryItem>,
    private val onLoadFailed: (ImageGalleryItem, Int) -> Unit
) : RecyclerView.Adapter<ImageGalleryFullscreenAdapter.Holder>() {

    class Holder(val binding: ItemImageGalleryFullscreenBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemImageGalleryFullscreenBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = images.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = images[position]
        val imageView = holder.binding.imageView
        // Holders are recycled, so the zoom left by another page must be cleared before new
        // content is bound.
        imageView.resetZoom()
        val glide = Glide.with(imageView)
        var request = glide.load(item.imageUrl)
        // Only a non-blank thumbnail URL is requested first; otherwise the large image loads
        // alone.
        if (item.thumbnailUrl.isNotBlank()) request = request.thumbnail(glide.load(item.thumbnailUrl))
        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                // The position is read when the failure happens, not at bind time. If the holder
                // is no longer bound, it is RecyclerView.NO_POSITION (-1).
                onLoadFailed(item, holder.bindingAdapterPosition)
                // Returning false lets Glide go on with its normal failure handling.
                return false
            }

            // Returning false lets Glide set the drawable on the view itself.
            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean = false
        }).into(imageView)
    }
}
