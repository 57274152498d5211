/*
 * Shows the question image stored in the database. With a non-empty path it records that path as
 * the current image and shows either the multi-photo set or the single image. A null or empty path
 * hides the image area.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.SolvedProblem

/**
 * 处理从数据库加载图片（多图/单图显示 + 日志）。
 */
internal class LoadDbImageTask(
    private val activity: SolveyStreamDetailActivityV9,
    private val dbImagePath: String?,
    private val problem: SolvedProblem?,
) {
    fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        if (!dbImagePath.isNullOrEmpty()) {
            activity.currentImagePath = dbImagePath
            // A null result here means the single dbImagePath is displayed instead.
            val multiImagePaths = activity.collectMultiPhotoPaths(problem)
            if (multiImagePaths != null) {
                activity.displayMultiImages(multiImagePaths)
            } else {
                activity.displayImage(dbImagePath)
            }
            LogUtils.debugInfo("v9Tag", "从数据库加载图片: $dbImagePath")
        } else {
            activity.mDatabind.layoutImage.visibility = View.GONE
            LogUtils.debugInfo("v9Tag", "数据库中没有图片路径")
        }
    }
}
