/*
 * Looks up the question's record and gets display paths from collectMultiPhotoPaths, then shows
 * them on the main thread as multiple images. It falls back to the single firstImagePath when no
 * paths come back or when any step throws.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ============================================================
// 图片加载

/**
 * 多图片加载，失败时回退到首张图片
 */
suspend fun SolveyStreamDetailActivityV9.loadMultiPhotoImages(
    questionId: String, firstImagePath: String?
) {
    try {
        val solvedProblem = SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
            .getByQuestionId(questionId)
        val displayPaths = collectMultiPhotoPaths(solvedProblem)
        withContext(Dispatchers.Main) {
            // Skips drawing if the activity finished or was destroyed while the read ran.
            if (!isFinishing && !isDestroyed) {
                if (displayPaths != null) {
                    displayMultiImages(displayPaths)
                } else {
                    displayImage(firstImagePath)
                }
            }
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            if (!isFinishing && !isDestroyed) displayImage(firstImagePath)
        }
    }
}
