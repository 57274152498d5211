/*
 * Answers a pending history-selection request from an activity result once the view is resumed,
 * sending the chosen question ids or null through sendResponse.
 */
package com.jalvofen.panda.ui.examprep

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.lifecycle.withResumed
import com.google.gson.Gson

internal suspend fun ExamPrepFragment.handleHistorySelection(
    request: ExamPrepFragment.HistorySelectionRequest,
    result: ActivityResult
) {
    viewLifecycleOwner.lifecycle.withResumed {
        // Only the current request is answered, and clearing it prevents a second answer.
        if (historyRequest != request) return@withResumed
        historyRequest = null
        if (sessionToken != request.document) return@withResumed
        // Only answer while the same page and signed-in user are still active.
        if (webView?.url != request.page || !viewModel.validSession() || viewModel.uid != request.uid) return@withResumed
        // Ids are kept only on RESULT_OK with a matching historyUid and 1 to 20 non-blank ids of
        // at most 200 characters each; otherwise null is sent.
        val ids = if (result.resultCode == Activity.RESULT_OK && result.data?.getStringExtra("historyUid") == request.uid) {
            result.data?.getStringArrayListExtra("questionIds")
                ?.takeIf { it.size in 1..20 && it.all { id -> id.isNotBlank() && id.length <= 200 } }
        } else {
            null
        }
        sendResponse(request.id, ids?.distinct()?.let(Gson()::toJsonTree))
    }
}
