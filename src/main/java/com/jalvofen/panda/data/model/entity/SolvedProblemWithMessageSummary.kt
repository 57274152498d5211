package com.jalvofen.panda.data.model.entity

import androidx.annotation.Keep
import androidx.room.Embedded

/**
 * A history row: the solved problem and the first assistant message of its latest answer, or
 * null when there is none.
 */
@Keep
data class SolvedProblemWithMessageSummary(
    @Embedded
    val problem: SolvedProblem,
    @Embedded
    val latestMessage: ProblemMessage?
)
