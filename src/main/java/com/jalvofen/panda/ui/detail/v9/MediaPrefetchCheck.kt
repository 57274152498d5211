/*
 * Decides on the main thread whether to ask the view model for a video cover, for image visuals,
 * or for both. The choice depends on the problem's generation statuses and the attempt's display
 * modules.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.model.entity.SolvedProblem

internal class MediaPrefetchCheck(
    private val fragment: AnswerAttemptFragmentV9,
    private val problem: SolvedProblem,
    private val displayModules: List<String>
) {
    fun run() {
        if (!fragment.isActive()) return

        // A cover is requested only when there is no cover URL, video is not notSupported, no
        // request is pending and imageGallery is absent. For example, modules [imageGallery] skip
        // it.
        if (problem.htmlVideoCoverUrl.isBlank() &&
            problem.htmlVideoStatus != "notSupported" &&
            !fragment.coverGenerationPending &&
            !displayModules.contains("imageGallery")
        ) {
            // Setting this before the request stops a second run from issuing a duplicate. The
            // callback clears it whatever the result.
            fragment.coverGenerationPending = true
            val f = fragment
            fragment.mViewModel.requestQuestionVideoCoverGeneration(fragment.questionId) { generated ->
                f.coverGenerationPending = false
                // The fragment may become inactive while it waits, so the cover refreshes only if
                // it is still active and a cover was generated.
                if (!f.isActive()) return@requestQuestionVideoCoverGeneration
                if (generated) {
                    f.refreshCover()
                }
            }
        }

        if (problem.htmlImageStatus == "notStarted" && problem.htmlVideoStatus != "success") {
            // An empty module list is treated like one that contains imageGallery.
            if (displayModules.isEmpty() || displayModules.contains("imageGallery")) {
                fragment.mViewModel.requestQuestionVisualsGeneration(fragment.questionId)
            }
        }
    }
}
