/*
 * Room access to problem conversations and their messages; messages point to a conversation
 * through pm_conversationId and may carry an answer id. Several reads take an answerId, where an
 * empty string drops the answer filter. Conversations come back either bare or as
 * ConversationWithMessages, loaded under @Transaction so a conversation and its messages are read
 * together.
 */
package com.jalvofen.panda.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.jalvofen.panda.data.model.entity.ConversationWithMessages
import com.jalvofen.panda.data.model.entity.ProblemConversation
import com.jalvofen.panda.data.model.entity.ProblemMessage

@Dao
interface ProblemMessageDao {
    /**
     * With answerId '' the second condition holds for every row, so all of the question's
     * conversations return; otherwise only those of that answer return.
     */
    @Query("SELECT * FROM problem_conversation WHERE question_id = :questionId AND (answerId = :answerId OR :answerId = '')")
    suspend fun getConversationsByAnswerId(questionId: String, answerId: String): List<ProblemConversation>
    
    @Query("SELECT * FROM problem_conversation WHERE question_id = :questionId AND (answerId = :answerId OR :answerId = '')")
    @Transaction
    suspend fun getConversationsWithMessagesByAnswerId(questionId: String, answerId: String): List<ConversationWithMessages>
    
    /**
     * Messages come back oldest first by pm_timestamp, and the same empty-answerId rule applies to
     * pm_answer_id.
     */
    @Query("SELECT * FROM problem_message WHERE pm_conversationId = :conversationId AND (pm_answer_id = :answerId OR :answerId = '') ORDER BY pm_timestamp ASC")
    suspend fun getMessagesByConversationIdAndAnswerId(conversationId: Long, answerId: String): List<ProblemMessage>
    /**
     * Returns the rowid; on a key clash REPLACE removes the old row before inserting rather than
     * aborting.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertConversation(conversation: ProblemConversation): Long

    @Update
    suspend fun updateConversation(conversation: ProblemConversation)

    @Delete
    suspend fun deleteConversation(conversation: ProblemConversation)

    /**
     * Returns null when no conversation has the id.
     */
    @Query("SELECT * FROM problem_conversation WHERE id = :id")
    suspend fun getConversationById(id: Long): ProblemConversation?

    // Get all conversations by question_id directly
    @Query("SELECT * FROM problem_conversation WHERE question_id = :questionId")
    suspend fun getConversationsByQuestionId(questionId: String): List<ProblemConversation>

    @Query("SELECT * FROM problem_conversation WHERE question_id = :questionId")
    @Transaction
    suspend fun getConversationsWithMessagesByQuestionId(questionId: String): List<ConversationWithMessages>

    @Query("SELECT * FROM problem_conversation WHERE id = :conversationId")
    @Transaction
    suspend fun getConversationWithMessagesById(conversationId: Long): ConversationWithMessages?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: ProblemMessage): Long

    @Update
    suspend fun updateMessage(message: ProblemMessage)

    @Delete
    suspend fun deleteMessage(message: ProblemMessage)

    @Query("SELECT * FROM problem_message WHERE pm_id = :id")
    suspend fun getMessageById(id: Long): ProblemMessage?

    // Get all messages for a specific conversation (no limit)
    @Query("SELECT * FROM problem_message WHERE pm_conversationId = :conversationId ORDER BY pm_timestamp ASC")
    suspend fun getMessagesByConversationId(conversationId: Long): List<ProblemMessage>
}
