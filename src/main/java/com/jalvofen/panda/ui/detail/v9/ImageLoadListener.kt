/*
 * Glide listener that reacts to the end of an image load on the detail screen. On failure it logs
 * the path and hides the image area; on success it only logs. Either way it then calls the
 * activity's scheduleLayoutListener, after any visibility change. Both callbacks return false, so
 * Glide still hands the resource or error on to the target.
 */
package com.jalvofen.panda.ui.detail.v9

import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.jalvofen.libbase.util.LogUtils

/**
 * 图片加载监听器 - V9版本
 *
 * 负责处理图片加载的各种状态
 */
class ImageLoadListener(
    private val path: String,
    private val activity: SolveyStreamDetailActivityV9
) : RequestListener<Drawable> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        LogUtils.debugInfo("v9Tag", "图片加载失败: ${path}")
        activity.mDatabind.layoutImage.visibility = View.GONE
        activity.scheduleLayoutListener()
        // 返回false表示不拦截事件
        return false
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>?,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {
        LogUtils.debugInfo("v9Tag", "图片加载完成: ${path}")
        activity.scheduleLayoutListener()

        // 返回false表示不拦截事件
        return false
    }
}
