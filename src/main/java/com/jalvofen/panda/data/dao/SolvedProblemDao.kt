/*
 * Room DAO for the SolvedProblem table. Suspend functions give one-shot reads and writes, while
 * the LiveData and Flow queries re-emit whenever the tables they read change. The UPDATE queries
 * each rewrite a few columns of the rows matching question_id. Several list reads return rows
 * newest first by timestamp, capped at 50. The two summary queries pair each problem with one
 * assistant message from problem_message, chosen through answer_attempts.
 */
package com.jalvofen.panda.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.jalvofen.panda.data.model.entity.SolvedProblem
import com.jalvofen.panda.data.model.entity.SolvedProblemWithConversations
import com.jalvofen.panda.data.model.entity.SolvedProblemWithMessageSummary
import kotlinx.coroutines.flow.Flow

@Dao
interface SolvedProblemDao {
    /**
     * 从数据库读取分页数据
     */
    @Query("SELECT * FROM SolvedProblem order by timestamp desc limit 50")
    suspend fun getAll(): List<SolvedProblem>

    /**
     * REPLACE means that an insert clashing on the primary key or a unique column deletes the
     * stored row and inserts this one, instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(solvedProblem: SolvedProblem)

    /**
     * Matches the row by primary key. An object whose key is not stored changes nothing.
     */
    @Update
    suspend fun update(solvedProblem: SolvedProblem)

    @Delete
    suspend fun delete(solvedProblem: SolvedProblem)

    @Query("SELECT * FROM SolvedProblem WHERE isStream=1 order by timestamp desc limit 50")
    suspend fun getStreamSolvedProblems(): List<SolvedProblem>

    /**
     * There is no ORDER BY, so SQLite decides which 50 rows come back for a status.
     */
    @Query("SELECT * FROM SolvedProblem WHERE status=:status limit 50")
    suspend fun getSolvedProblemByState(status: Int): List<SolvedProblem>

    @Query("SELECT * FROM SolvedProblem WHERE question_id=:questionId")
    suspend fun getByQuestionId(questionId: String): SolvedProblem

    @Query("SELECT * FROM SolvedProblem WHERE fennevanTime=:fennevanTime")
    suspend fun getByFennevanTime(fennevanTime: String): SolvedProblem

    @Transaction
    @Query("SELECT * FROM SolvedProblem")
    suspend fun getSolvedProblemsWithConversations(): List<SolvedProblemWithConversations>

    /**
     * 从数据库读取分页数据
     */
    @Query("SELECT * FROM SolvedProblem order by timestamp desc limit 50")
    fun observeData(): LiveData<List<SolvedProblem>>

    /**
     * For each problem, takes the assistant message with the lowest pm_id under the newest answer
     * attempt (by createdAt) that has any message. If that gives nothing, it takes the lowest-id
     * assistant message with a null or empty answer id. LEFT JOIN keeps problems with no match,
     * with pm columns null. Example: attempts A (createdAt 1) and B (createdAt 2), where only A
     * has messages. A is picked. If A has no assistant message, the fallback applies.
     */
    @Query(
        """
    SELECT sp.*, pm.*
    FROM SolvedProblem sp
    LEFT JOIN problem_message pm
      ON pm.pm_id = COALESCE(
        (
          SELECT MIN(pm2.pm_id)
          FROM problem_message pm2
          WHERE pm2.pm_role = 'assistant'
            AND pm2.pm_question_id = sp.question_id
            AND pm2.pm_answer_id = (
              SELECT aa1.answerId FROM answer_attempts aa1
              WHERE aa1.questionId = sp.question_id
                AND EXISTS (
                  SELECT 1 FROM problem_message pmx
                  WHERE pmx.pm_question_id = aa1.questionId AND pmx.pm_answer_id = aa1.answerId
                )
              ORDER BY aa1.createdAt DESC
              LIMIT 1
            )
        ),
        (
          SELECT MIN(pm3.pm_id)
          FROM problem_message pm3
          WHERE pm3.pm_role = 'assistant'
            AND pm3.pm_question_id = sp.question_id
            AND (pm3.pm_answer_id IS NULL OR pm3.pm_answer_id = '')
        )
      )
    ORDER BY sp.timestamp DESC
"""
    )
    /**
     * Same selection as observeSolvedMsgData but without LIMIT, so the whole history is emitted.
     */
    fun observeSelectionHistory(): Flow<List<SolvedProblemWithMessageSummary>>

    /**
     * 从数据库读取分页数据
     */
    @Query(
        """
    SELECT sp.*, pm.*
    FROM SolvedProblem sp
    LEFT JOIN problem_message pm
      ON pm.pm_id = COALESCE(
        (
          SELECT MIN(pm2.pm_id)
          FROM problem_message pm2
          WHERE pm2.pm_role = 'assistant'
            AND pm2.pm_question_id = sp.question_id
            AND pm2.pm_answer_id = (
              SELECT aa1.answerId FROM answer_attempts aa1
              WHERE aa1.questionId = sp.question_id
                AND EXISTS (
                  SELECT 1 FROM problem_message pmx
                  WHERE pmx.pm_question_id = aa1.questionId AND pmx.pm_answer_id = aa1.answerId
                )
              ORDER BY aa1.createdAt DESC
              LIMIT 1
            )
        ),
        (
          SELECT MIN(pm3.pm_id)
          FROM problem_message pm3
          WHERE pm3.pm_role = 'assistant'
            AND pm3.pm_question_id = sp.question_id
            AND (pm3.pm_answer_id IS NULL OR pm3.pm_answer_id = '')
        )
      )
    ORDER BY sp.timestamp DESC
 LIMIT 50"""
    )
    /**
     * Same join as observeSelectionHistory, limited to the 50 newest problems.
     */
    fun observeSolvedMsgData(): LiveData<List<SolvedProblemWithMessageSummary>>

    /**
     * Same effect as updateUnread(questionId, false).
     */
    @Query("UPDATE SolvedProblem SET unread = 0 WHERE question_id=:questionId")
    suspend fun readProblem(questionId: String)

    @Query("UPDATE SolvedProblem SET unread=:unread WHERE question_id=:questionId")
    suspend fun updateUnread(questionId: String, unread: Boolean)

    @Query("UPDATE SolvedProblem SET stream_content = :streamContent WHERE question_id=:questionId")
    suspend fun updateStreamContent(streamContent: String, questionId: String)

    /**
     * Counts unread rows of every status, while observeUnreadCount counts only status 0.
     */
    @Query("SELECT COUNT(*) FROM SolvedProblem WHERE unread = 1 ")
    suspend fun getUnreadCount(): Int

    @Query("SELECT COUNT(*) FROM SolvedProblem WHERE unread = 1 and status= 0 ")
    fun observeUnreadCount(): LiveData<Int>

    @Query("UPDATE SolvedProblem SET feedback = :feedback WHERE question_id=:questionId")
    suspend fun setFeedback(feedback: String, questionId: String)

    @Query("UPDATE SolvedProblem SET question_render_protocol=:renderProtocol WHERE question_id=:questionId")
    suspend fun updateQuestionRenderRoute(questionId: String, renderProtocol: String)

    @Query("""
        UPDATE SolvedProblem
        SET html_video_status=:htmlVideoStatus,
            html_video_url=:htmlVideoUrl,
            html_video_cover_url=:htmlVideoCoverUrl,
            html_image_status=:htmlImageStatus,
            html_images=:htmlImages
        WHERE question_id=:questionId
        """)
    /**
     * All five media columns are overwritten together, so callers must pass the current values for
     * fields they mean to keep.
     */
    suspend fun updateQuestionMedia(
        questionId: String, 
        htmlVideoStatus: String,
        htmlVideoUrl: String,
        htmlVideoCoverUrl: String,
        htmlImageStatus: String,
        htmlImages: String
    )
}
