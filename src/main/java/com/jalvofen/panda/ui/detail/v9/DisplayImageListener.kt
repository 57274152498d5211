/*
 * Glide listener for the question image that logs the image path on either outcome and then asks
 * the activity to schedule its layout listener. On failure it also hides the image area first, so
 * the screen goes on without the picture.
 */
package com.jalvofen.panda.ui.detail.v9

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalvofen.libbase.util.LogUtils

internal class DisplayImageListener(
    private val imagePath: String,
    private val activity: SolveyStreamDetailActivityV9,
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean,
    ): Boolean {
        LogUtils.debugInfo("v9Tag", "图片加载失败: $imagePath")
        activity.mDatabind.layoutImage.visibility = View.GONE
        activity.scheduleLayoutListener()
        // Returning false in both callbacks leaves the failure or the drawable to Glide's normal
        // handling of the target.
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean,
    ): Boolean {
        LogUtils.debugInfo("v9Tag", "图片加载完成: $imagePath")
        activity.scheduleLayoutListener()
        return false
    }
}
