/*
 * Renders the final answer into the compat view, then signals that the stream is done. Content
 * comes from the solving data when present, otherwise from the fallback attempt.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.ui.detail.v9.render.mapper.CompatRenderMedia

internal suspend fun AnswerAttemptFragmentV9.renderFinalCompatMediaAndNotifyDoneAction(
    solvingData: V9SolvingData?,
    problem: SolvedProblem?,
    media: CompatRenderMedia?,
    fallbackAttempt: AnswerAttemptEntity?,
) {
    if (!isActive()) return
    compatRenderer().ensureCompatPageLoaded()
    val finalCompat = if (solvingData != null) {
        mapper.fromSolvingData(
            solvingData,
            compatDisplayModel(problem),
            media,
        )
    } else {
        // With no fallback attempt, empty stream content and question type 0 are used.
        buildCompatStreamContent(
            fallbackAttempt?.streamContent.orEmpty(),
            fallbackAttempt?.questionType ?: 0,
            problem,
            compatDisplayModel(problem),
            media,
        )
    }
    // A null result renders nothing, but stream done is still notified.
    finalCompat?.let { compatView.renderCompatStreamSolveContent(it) }
    compatRenderer().notifyStreamDone()
}
