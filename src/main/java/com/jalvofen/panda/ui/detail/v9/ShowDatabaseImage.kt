/*
 * Shows the problem's stored image, or hides the image area when no path is stored; null and empty
 * paths both count as none.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.SolvedProblem

internal fun SolveyStreamDetailActivityV9.showDatabaseImage(dbImagePath: String?, problem: SolvedProblem?) {
    if (isFinishing || isDestroyed) return
    if (!dbImagePath.isNullOrEmpty()) {
        currentImagePath = dbImagePath

        val imagePaths = collectMultiPhotoPaths(problem)
        // A non-null result from collectMultiPhotoPaths selects the multi-image view; otherwise
        // only dbImagePath is shown.
        if (imagePaths != null) displayMultiImages(imagePaths) else displayImage(dbImagePath)
        LogUtils.debugInfo("v9Tag", "从数据库加载图片: $dbImagePath")
    } else {
        mDatabind.layoutImage.visibility = View.GONE
        LogUtils.debugInfo("v9Tag", "数据库中没有图片路径")
    }
}
