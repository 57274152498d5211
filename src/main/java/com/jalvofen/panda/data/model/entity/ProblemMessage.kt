/*
 * Room row in problem_message for one stored message. It links to its conversation by id and to
 * its solved problem by question id, so deleting either parent cascades to the message. Each
 * foreign-key column is indexed, so SQLite can find the children on a parent delete without
 * scanning the table.
 */
package com.jalvofen.panda.data.model.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One message of a [ProblemConversation]. msgType is a [ProblemMsgType] value, command a
 * [ProblemMsgCommand] value, status 1 = pending reply and 2 = sent. stepLength is not stored.
 */
@Keep
@Entity(
    tableName = "problem_message",
    foreignKeys = [
        ForeignKey(
            entity = ProblemConversation::class,
            parentColumns = ["id"],
            childColumns = ["pm_conversationId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = SolvedProblem::class,
            parentColumns = ["question_id"],
            childColumns = ["pm_question_id"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("pm_conversationId"), Index("pm_question_id"), Index("pm_answer_id")]
)
data class ProblemMessage @JvmOverloads constructor(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "pm_id")
    val id: Long = 0,
    @ColumnInfo(name = "pm_conversationId")
    val conversationId: Long,
    @ColumnInfo(name = "pm_question_id")
    val questionId: String,
    @ColumnInfo(name = "pm_answer_id")
    val answerId: String? = null,
    @ColumnInfo(name = "pm_content")
    var content: String,
    @ColumnInfo(name = "pm_msgType")
    val msgType: Int,
    @ColumnInfo(name = "pm_role")
    val role: String,
    @ColumnInfo(name = "pm_status")
    var status: Int,
    @ColumnInfo(name = "pm_localStatus")
    var localStatus: Int = 0,
    @ColumnInfo(name = "pm_command")
    val command: Int? = null,
    @ColumnInfo(name = "pm_timestamp")
    val timestamp: Long,
    @ColumnInfo(name = "pm_feedback")
    var feedback: Int? = null,
    @ColumnInfo(name = "pm_view_length")
    var viewLength: Int? = null,
    @Ignore
    val stepLength: Int? = -1
)
