/*
 * Hides the image area unless the activity is finishing or destroyed.
 */
package com.jalvofen.panda.ui.detail.v9

import android.view.View

internal fun SolveyStreamDetailActivityV9.hideImageLayout() {
    if (isFinishing || isDestroyed) return
    mDatabind.layoutImage.visibility = View.GONE
}
