package com.jalvofen.panda.data.model.entity

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

/**
 * A solved problem with all its conversations and their messages.
 */
@Keep
data class SolvedProblemWithConversations(
    @Embedded
    val solvedProblem: SolvedProblem,
    @Relation(entity = ProblemConversation::class, parentColumn = "question_id", entityColumn = "question_id")
    val conversations: List<ConversationWithMessages>
)
