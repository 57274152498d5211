package com.jalvofen.panda.data.repository.local

import androidx.lifecycle.LiveData
import com.jalvofen.panda.data.dao.AiTutorDao
import com.jalvofen.panda.data.model.entity.AiTutor

/**
 * AI tutor chat rows. A row is keyed by askTime and messageType, so update writes over the row
 * with the same key.
 */
class AiTutorRepository(private val dao: AiTutorDao) {
    suspend fun insert(aiTutor: AiTutor) = dao.insert(aiTutor)

    suspend fun update(aiTutor: AiTutor) = dao.insert(aiTutor)

    suspend fun getAll(): List<AiTutor> = dao.getAllAiTutors()

    fun observeData(): LiveData<List<AiTutor>> = dao.observeData()

    suspend fun findPendingAnswers(): List<AiTutor> = dao.findPendingAnswers()

    /** Null when no row matches. */
    suspend fun findAiTutor(askTime: Long, messageType: Int): AiTutor? = dao.findAiTutor(askTime, messageType)
}
