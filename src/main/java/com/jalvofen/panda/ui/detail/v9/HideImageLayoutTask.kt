/*
 * Collapses the question image area, doing nothing once the activity is finishing or destroyed.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View

/** 隐藏问题图片区域。 */
internal class HideImageLayoutTask(
    private val activity: SolveyStreamDetailActivityV9,
) {
    fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        activity.mDatabind.layoutImage.visibility = View.GONE
    }
}
