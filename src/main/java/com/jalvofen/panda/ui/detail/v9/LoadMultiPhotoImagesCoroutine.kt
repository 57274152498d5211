/*
 * Loads the stored problem for a question and asks the activity for its multi-photo path list. It
 * then shows either all of those images or only the first image path. Each display step runs on
 * the main dispatcher and is skipped once the activity is finishing or destroyed.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class LoadMultiPhotoImagesCoroutine(
    private val questionId: String,
    private val activity: SolveyStreamDetailActivityV9,
    private val firstImagePath: String
) {
    suspend fun run() {
        try {
            val dbRepository = SolveyRepository(
                AppDatabase.getDatabase().solvedProblemDao()
            )
            val dbProblem = dbRepository.getByQuestionId(questionId)
            val finalList = activity.collectMultiPhotoPaths(dbProblem)
            withContext(Dispatchers.Main) {
                if (activity.isFinishing || activity.isDestroyed) return@withContext
                // A null list means there is no multi-photo set, so only firstImagePath is shown,
                // which is also the fallback after any exception.
                if (finalList != null) {
                    activity.displayMultiImages(finalList)
                } else {
                    activity.displayImage(firstImagePath)
                }
            }
        } catch (e: Exception) {
            // On any failure show only the first image
            withContext(Dispatchers.Main) {
                if (activity.isFinishing || activity.isDestroyed) return@withContext
                activity.displayImage(firstImagePath)
            }
        }
    }

}
