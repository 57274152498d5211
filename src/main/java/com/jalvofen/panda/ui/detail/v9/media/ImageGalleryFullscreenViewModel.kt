/*
 * Saves one image vote into the htmlImages JSON text of the stored problem on an IO coroutine. It
 * reads the record, edits the element at originalIndex and writes the whole record back.
 */
package com.jalvofen.panda.ui.detail.v9.media

import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.data.AppDatabase
import com.jalvofen.panda.data.repository.local.SolveyRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray

class ImageGalleryFullscreenViewModel : BaseViewModel() {

    private val repository by lazy {
        SolveyRepository(AppDatabase.getDatabase().solvedProblemDao())
    }

    fun updateImageFeedback(questionId: String, originalIndex: Int, feedback: Int) {
        // Bad input is dropped before any coroutine or database access.
        if (questionId.isBlank() || originalIndex < 0) return
        viewModelScope.launch(Dispatchers.IO) {
            val problem = repository.getByQuestionId(questionId) ?: return@launch
            val source = runCatching { JSONArray(problem.htmlImages) }.getOrNull() ?: return@launch
            // Guards against an index past the end of the stored array, e.g. index 4 in a
            // 3-element array.
            if (originalIndex >= source.length()) return@launch
            val imageObject = source.optJSONObject(originalIndex) ?: return@launch
            // Same first-vote-only rule as the activity: an existing value other than -1 is kept.
            if (imageObject.optInt("feedback", -1) != -1) return@launch
            imageObject.put("feedback", feedback)
            // The edit is serialized back into the entity, because the JSONArray is only a parsed
            // copy.
            problem.htmlImages = source.toString()
            repository.update(problem)
        }
    }
}
