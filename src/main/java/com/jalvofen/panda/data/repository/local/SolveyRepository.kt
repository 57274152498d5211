/*
 * Gives access to solved-problem records through SolvedProblemDao. Nearly every method forwards
 * straight to the DAO: suspend functions for one-shot queries and writes, and plain functions that
 * hand back the DAO's observe results. applyQuestionStatusMedia is the only method with logic. It
 * lets QuestionStatusFieldMapper work on a SolvedProblem with a QuestionBeanV2, then stores just
 * the media fields.
 */
package com.jalvofen.panda.data.repository.local

import com.jalvofen.panda.app.service.SolvedProblemStatus
import com.jalvofen.panda.data.dao.SolvedProblemDao
import com.jalvofen.panda.data.model.bean.QuestionBeanV2
import com.jalvofen.panda.data.model.bean.QuestionStatusFieldMapper
import com.jalvofen.panda.data.model.entity.SolvedProblem

class SolveyRepository constructor(
    private val solvedProblemDao: SolvedProblemDao
) {

    suspend fun delete(solvedProblem: SolvedProblem) = solvedProblemDao.delete(solvedProblem)

    suspend fun getAll() = solvedProblemDao.getAll()

    suspend fun getByQuestionId(id: String) = solvedProblemDao.getByQuestionId(id)

    suspend fun getByFennevanTime(fennevanTime: String) = solvedProblemDao.getByFennevanTime(fennevanTime)

    /**
     * The DAO receives the status's value, not the enum itself.
     */
    suspend fun getSolvedProblemByState(status: SolvedProblemStatus) = solvedProblemDao.getSolvedProblemByState(status.value)

    suspend fun getUnreadCount() = solvedProblemDao.getUnreadCount()

    fun observeData() = solvedProblemDao.observeData()

    fun observeSolvedMsgData() = solvedProblemDao.observeSolvedMsgData()

    fun observeSelectionHistory() = solvedProblemDao.observeSelectionHistory()

    fun observeUnreadCount() = solvedProblemDao.observeUnreadCount()

    suspend fun readProblem(questionId: String) = solvedProblemDao.readProblem(questionId)

    suspend fun save(solvedProblem: SolvedProblem) = solvedProblemDao.save(solvedProblem)

    suspend fun setFeedback(feedback: String, questionId: String) = solvedProblemDao.setFeedback(feedback, questionId)

    suspend fun update(solvedProblem: SolvedProblem) = solvedProblemDao.update(solvedProblem)

    suspend fun updateUnread(questionId: String, unread: Boolean) = solvedProblemDao.updateUnread(questionId, unread)

    suspend fun applyQuestionStatusMedia(
        problem: SolvedProblem,
        bean: QuestionBeanV2,
    ): Boolean {
        // The fields written below are read from problem after this call, so whatever the mapper
        // set on it is what gets stored; a false result skips the write entirely.
        val saved = QuestionStatusFieldMapper.applyQuestionMedia(problem, bean)
        if (saved) {
            // Writes only the media columns for this questionId rather than the whole row.
            solvedProblemDao.updateQuestionMedia(
                questionId = problem.questionId,
                htmlVideoStatus = problem.htmlVideoStatus,
                htmlVideoUrl = problem.htmlVideoUrl,
                htmlVideoCoverUrl = problem.htmlVideoCoverUrl,
                htmlImageStatus = problem.htmlImageStatus,
                htmlImages = problem.htmlImages,
            )
        }
        // Returns the mapper's result, so callers know whether a write was made.
        return saved
    }
}
