package com.jalvofen.panda.ui.examprep

import android.net.Uri
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.CancellationException

internal suspend fun ExamPrepFragment.runSelectMaterials(
    failure: String?,
    uris: Array<Uri>?,
    registry: ExamPrepMaterials,
    id: String,
    document: String,
    page: String,
) {
    // True while the request is still the pending one for the same document and page.
    fun isCurrent(): Boolean =
        selectRequestId == id &&
            this.sessionToken == document &&
            viewModel.validSession() &&
            webView?.url == page

    try {
        // A picker failure goes through the catch below, so the page receives its code.
        if (failure != null) throw ExamPrepOperations.Failure(failure)
        val metadata = uris?.let { registry.register(it) } ?: JsonArray()
        if (isCurrent()) resolveMaterialSelection(id, metadata)
        else {
            // Nobody is waiting for the result any more, so free the registered handles.
            val handles = JsonArray().apply {
                metadata.forEach { add(it.asJsonObject["handle"]) }
            }
            registry.release(JsonObject().apply { add("handles", handles) })
        }
    } catch (error: CancellationException) {
        // Rethrow cancellation so the coroutine stops instead of reporting INVALID_MATERIAL.
        throw error
    } catch (error: Exception) {
        if (isCurrent()) resolveMaterialSelection(
            id,
            null,
            (error as? ExamPrepOperations.Failure)?.code ?: "INVALID_MATERIAL",
        )
    } finally {
        // Clear only our own id; a newer request may have replaced it.
        if (selectRequestId == id) selectRequestId = null
    }
}
