/*
 * Stores and patches answer attempt rows in answer_attempts, where one questionId owns a numbered
 * series of attempts and each attempt also carries an answerId and a row id. Reads return attempts
 * in attemptNo order, optionally narrowed to one answerDisplayModel. Writes are mostly partial
 * UPDATE queries that touch a few columns and stamp updatedAt, addressed by answerId, by row id,
 * or by questionId plus attemptNo. Key queries return only questionId and answerId pairs as
 * AttemptKey, newest updatedAt first, for attempts in a given status or with media or annotation
 * work still marked generating.
 */
package com.jalvofen.panda.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.jalvofen.panda.data.model.entity.AnswerAttemptEntity
import com.jalvofen.panda.data.model.entity.AttemptKey

@Dao
interface AnswerAttemptDao {

    /**
     * This insert sets no conflict strategy, so a clash on a unique key aborts with an exception;
     * the returned Long is the new rowid.
     */
    @Insert
    suspend fun insertAttempt(e: AnswerAttemptEntity): Long

    /**
     * Ascending attemptNo lists a question's attempts in the order they were numbered.
     */
    @Query("SELECT * FROM answer_attempts WHERE questionId=:qid ORDER BY attemptNo ASC")
    suspend fun getAttempts(qid: String): List<AnswerAttemptEntity>

    /**
     * Returns null when no row carries the answerId.
     */
    @Query("SELECT * FROM answer_attempts WHERE answerId=:answerId")
    suspend fun getByAnswerId(answerId: String): AnswerAttemptEntity?

    @Query("SELECT * FROM answer_attempts WHERE questionId=:qid AND attemptNo=:no LIMIT 1")
    suspend fun getAttempt(qid: String, no: Int): AnswerAttemptEntity?

    @Query("SELECT COUNT(*) FROM answer_attempts WHERE questionId=:qid AND answerDisplayModel=:modelType")
    suspend fun countByModel(qid: String, modelType: String): Int

    /**
     * Same as getAttempts but narrowed to one answerDisplayModel; getLatestAttemptByModel sorts
     * the other way and keeps only the highest attemptNo.
     */
    @Query("SELECT * FROM answer_attempts WHERE questionId=:qid AND answerDisplayModel=:modelType ORDER BY attemptNo ASC")
    suspend fun getAttemptsByModel(qid: String, modelType: String): List<AnswerAttemptEntity>

    @Query("SELECT * FROM answer_attempts WHERE questionId=:qid AND answerDisplayModel=:modelType ORDER BY attemptNo DESC LIMIT 1")
    suspend fun getLatestAttemptByModel(qid: String, modelType: String): AnswerAttemptEntity?

    @Query("SELECT * FROM answer_attempts WHERE questionId=:qid ORDER BY answerDisplayModel, attemptNo ASC")
    suspend fun getAllModelAttempts(qid: String): List<AnswerAttemptEntity>

    /**
     * Addresses the row by primary key id and replaces streamContent with content rather than
     * appending to it.
     */
    @Query("UPDATE answer_attempts SET status=:status, streamContent=:content, updatedAt=:t ,questionType=:questionType WHERE id=:id")
    suspend fun updateStream(id: Long, status: Int, content: String?, t: Long , questionType: Int)

    @Query("UPDATE answer_attempts SET questionType=:questionType WHERE answerId=:answerId")
    suspend fun updateQuestionTypeForAnswerId(answerId: String, questionType: Int)

    /**
     * Full stream update keyed by answerId; every listed column is overwritten, so a null thinking
     * or solveLanguage clears the stored value.
     */
    @Query("UPDATE answer_attempts SET status=:status, streamContent=:content, updatedAt=:t ,questionType=:questionType, thinking=:thinking, solve_language=:solveLanguage, displayModules=:displayModules WHERE answerId=:answerId")
    suspend fun updateStreamForAnswerId(answerId: String, status: Int, content: String?, t: Long, questionType: Int, thinking: String?, solveLanguage: String?, displayModules: String)

    @Query("UPDATE answer_attempts SET displayModules=:displayModules, updatedAt=:t WHERE answerId=:answerId")
    suspend fun updateDisplayModulesForAnswerId(answerId: String, displayModules: String, t: Long)

    /**
     * Targets one attempt by question and attemptNo; if none matches, nothing changes.
     */
    @Query("UPDATE answer_attempts SET feedback=:feedback, updatedAt=:t WHERE questionId=:qid AND attemptNo=:no")
    suspend fun setAttemptFeedback(qid: String, no: Int, feedback: Int, t: Long)

    /**
     * The subquery finds the question's highest attemptNo. For example, with attempts 1, 2 and 3
     * only attempt 3 gets the feedback. With no attempts MAX is NULL and no row is updated.
     */
    @Query("UPDATE answer_attempts SET feedback=:feedback, updatedAt=:t WHERE questionId=:qid AND attemptNo=(SELECT MAX(attemptNo) FROM answer_attempts WHERE questionId=:qid)")
    suspend fun setLatestAttemptFeedback(qid: String, feedback: Int, t: Long)

    @Query("DELETE FROM answer_attempts WHERE answerId=:answerId")
    suspend fun deleteByAnswerId(answerId: String)

    @Query("DELETE FROM answer_attempts WHERE questionId=:questionId")
    suspend fun deleteByQuestionId(questionId: String)

    @Query("UPDATE answer_attempts SET status=:status, updatedAt=:t  WHERE answerId=:answerId")
    suspend fun updateStatusForAnswerId(answerId: String, status: Int, t: Long)

    /**
     * Matches both questionId and answerId, so an answerId filed under another question is left
     * untouched.
     */
    @Query("UPDATE answer_attempts SET selectedTags=:selectedTags, userInput=:userInput, imageUrls=:imageUrls, updatedAt=:t WHERE questionId=:qid AND answerId=:answerId")
    suspend fun updateUserInputs(qid: String, answerId: String, selectedTags: String?, userInput: String?, imageUrls: String?, t: Long)

    @Query("SELECT COUNT(*) FROM answer_attempts WHERE questionId=:qid")
    suspend fun countByQid(qid: String): Int

    /**
     * The leading-wildcard LIKE scans each row's streamContent for the substring; results are
     * status 0 rows, most recently updated first, capped at 50.
     */
    @Query("SELECT * FROM answer_attempts WHERE status = 0 AND streamContent LIKE '%answer_chemistry_pic%' ORDER BY updatedAt DESC LIMIT 50")
    suspend fun getSuccessAttemptsWithChemistryPic(): List<AnswerAttemptEntity>

    /**
     * Writes the four annotation columns in one statement so they change together.
     */
    @Query("""
        UPDATE answer_attempts
        SET hasHighlightAnnotation=:hasHighlightAnnotation,
            visualAnnotationsStatus=:visualAnnotationsStatus,
            visualAnnotations=:visualAnnotations,
            answerJsonWithReferences=:answerJsonWithReferences,
            updatedAt=:t
        WHERE answerId=:answerId
        """)
    suspend fun updateHighlightAnnotationForAnswerId(
        answerId: String,
        hasHighlightAnnotation: Boolean,
        visualAnnotationsStatus: String,
        visualAnnotations: String,
        answerJsonWithReferences: String,
        t: Long
    )

    /**
     * Updates by the entity's primary key and rewrites every column from the passed object.
     */
    @Update
    suspend fun update(solvedProblem: AnswerAttemptEntity)

    /**
     * Selects only the two key columns, which Room maps into AttemptKey.
     */
    @Query("""
        SELECT questionId, answerId
        FROM answer_attempts
        WHERE status != :status
        ORDER BY updatedAt DESC
        """)
    suspend fun getAttemptKeysByStatusNotEqual(status: Int): List<AttemptKey>

    @Query("""
        SELECT questionId, answerId
        FROM answer_attempts
        WHERE status = :status
        ORDER BY updatedAt DESC
        """)
    suspend fun getAttemptKeysByStatus(status: Int): List<AttemptKey>

    /**
     * Joins to SolvedProblem by question and keeps only each question's highest attemptNo. An
     * older attempt is therefore never returned while the video or image status is 'generating'.
     * Results are capped at the 50 most recently updated.
     */
    @Query("""
        SELECT a.questionId, a.answerId
        FROM answer_attempts a
        INNER JOIN SolvedProblem s ON s.question_id = a.questionId
        WHERE (s.html_video_status = 'generating' OR s.html_image_status = 'generating')
          AND a.attemptNo = (
              SELECT MAX(a2.attemptNo)
              FROM answer_attempts a2
              WHERE a2.questionId = a.questionId
          )
        ORDER BY a.updatedAt DESC
        LIMIT 50
        """)
    suspend fun getQuestionMediaGeneratingAttemptKeys(): List<AttemptKey>

    /**
     * hasHighlightAnnotation = 1 matches rows saved with true, since Room stores Boolean as 1 or
     * 0.
     */
    @Query("""
        SELECT questionId, answerId
        FROM answer_attempts
        WHERE hasHighlightAnnotation = 1
          AND visualAnnotationsStatus IN ('processing', 'generating')
        ORDER BY updatedAt DESC
        LIMIT 50
        """)
    suspend fun getHighlightAnnotationGeneratingAttemptKeys(): List<AttemptKey>
}
