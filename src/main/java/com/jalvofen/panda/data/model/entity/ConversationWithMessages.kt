/*
 * Room loads one ProblemConversation with all ProblemMessage rows whose pm_conversationId matches
 * its id column.
 */
package com.jalvofen.panda.data.model.entity

import androidx.annotation.Keep
import androidx.room.Embedded
import androidx.room.Relation

/**
 * Keep stops code shrinking from removing or renaming this class.
 */
@Keep
data class ConversationWithMessages(
    @Embedded
    val conversation: ProblemConversation,

    @Relation(parentColumn = "id", entityColumn = "pm_conversationId")
    val messages: List<ProblemMessage>
)
