package com.jalvofen.panda.data.model.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One follow-up conversation on a solved problem, optionally tied to an answer and a step.
 * Deleting the SolvedProblem row deletes its conversations. An id of 0 lets the table assign one.
 */
@Keep
@Entity(
    tableName = "problem_conversation",
    foreignKeys = [ForeignKey(
        entity = SolvedProblem::class,
        parentColumns = ["question_id"],
        childColumns = ["question_id"],
        onDelete = ForeignKey.CASCADE
    )],
    indices = [Index("question_id"), Index("answerId")]
)
data class ProblemConversation(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo(name = "question_id")
    val questionId: String,
    val answerId: String? = null,
    val conversationTime: String = "",
    val stepKey: String? = null,
    val stepContent: String? = null,
    val stepType: String? = null,
    val stepSequence: Int? = null,
    val stepTitle: String? = null
) {
    /**
     * A new conversation whose [conversationTime] column holds the given title.
     */
    constructor(
        questionId: String,
        answerId: String? = null,
        title: String,
        stepKey: String? = null,
        stepContent: String? = null,
        stepType: String? = null,
        stepSequence: Int? = null,
        stepTitle: String? = null
    ) : this(0, questionId, answerId, title, stepKey, stepContent, stepType, stepSequence, stepTitle)
}
