/*
 * Launches the fullscreen annotation viewer for an image through the fragment's result launcher.
 * It first checks that the fragment is active and that the host's quota allows it. A missing image
 * or annotation list shows a short toast instead.
 */
package com.jalvofen.panda.ui.detail.v9

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationFullscreenActivity
import com.jalvofen.panda.ui.detail.v9.media.VisualAnnotationItem

internal suspend fun AnswerAttemptFragmentV9.openVisualAnnotationFullscreenAction(
    imagePath: String,
    annotations: List<VisualAnnotationItem>,
    annotationsJson: String,
    resolvedInitialAnnotationId: String,
) {
    if (!isActive()) return
    val activity = this.activity as? SolveyStreamDetailActivityV9
    // A host that is not SolveyStreamDetailActivityV9 yields null here, so the quota check is
    // skipped.
    if (activity?.isAnnotationBlockedByQuota() == true) return
    // The list is only tested for emptiness; the intent carries the JSON string instead.
    if (imagePath.isNotBlank() && annotations.isNotEmpty()) {
        visualAnnotationLauncher.launch(
            VisualAnnotationFullscreenActivity.createIntent(
                requireContext(),
                imagePath,
                annotationsJson,
                trackingKey,
                answerId,
                resolvedInitialAnnotationId,
            ),
        )
    } else {
        ToastUtils.showShort(R.string.annotation_null)
    }
}
