/*
 * Room access to AiTutor rows, read in askTime order either once as a suspend list or as LiveData
 * that re-queries whenever the table changes.
 */
package com.jalvofen.panda.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.jalvofen.panda.data.model.entity.AiTutor

@Dao
interface AiTutorDao {

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(aiTutor: AiTutor)

    @Query("SELECT * FROM AiTutor ORDER BY askTime")
    suspend fun getAllAiTutors() : List<AiTutor>

    @Query("SELECT * FROM AiTutor order by askTime")
    fun observeData(): LiveData<List<AiTutor>>

    @Query("SELECT * FROM AiTutor WHERE messageType = 2 and nativeStatus=0")
    suspend fun findPendingAnswers(): List<AiTutor>


    /**
     * Both askTime and messageType must match, so rows sharing an askTime are told apart.
     */
    @Query("SELECT * FROM AiTutor WHERE messageType = :messageType and askTime=:askTime")
    suspend fun findAiTutor(askTime:Long,messageType: Int): AiTutor

}
