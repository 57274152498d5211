/*
 * Turns study-set creation steps into named analytics events with parameter maps and passes them
 * to a sink, which by default forwards to FirebaseLogger.logEvent. Every public method goes
 * through track, so a RuntimeException from the sink never reaches the caller. The only state is
 * the sink itself, so the methods can be called in any order and more than once.
 */
package com.jalvofen.panda.ui.studyset

import com.jalvofen.panda.analytics.FirebaseLogger

class StudySetCreationAnalytics(
    private val rawSink: (String, Map<String, Any?>) -> Unit = { name, params -> FirebaseLogger.logEvent(name, params) },
) {
    fun sourceChosen(source: String) {
        // An unrecognised source returns before anything is tracked. Only "photos" logs a second
        // event after the click event.
        val name = when (source) {
            "photos" -> "camera_photos"
            "drive" -> "google_drive"
            "files" -> "iphone_files"
            else -> return
        }
        track("upload_sheet_item_click", mapOf("item_name" to name))
        if (source == "photos") track("Flashcard_iOS_UpPhoto", emptyMap<String, Any?>())
    }

    fun photoTaken() = track("Flashcard_iOS_UpPhoto_take", mapOf("source" to PHOTO_SOURCE))

    fun photoUpload(success: Boolean) = track(if (success) "Flashcard_iOS_UpPhoto_PhotoSuccess" else "Flashcard_iOS_UpPhoto_PhotoFail", mapOf("source" to PHOTO_SOURCE))

    fun consentShown() = track("ai_consent_popup_exposure", mapOf("source" to "aio"))

    fun consentDecided(allowed: Boolean) {
        track(if (allowed) "ai_consent_allow_click" else "ai_consent_decline_click", mapOf("source" to "aio"))
    }

    fun generationStarted(images: Boolean) {
        track("AS_iOS_Notes_Start_Generating", mapOf("source" to PHOTO_SOURCE))
        if (images) track("Flashcard_iOS_UpPhoto_Generate", mapOf("source" to PHOTO_SOURCE))
    }

    fun fileUploadFailed(stage: String) = track("Flashcard_iOS_Upfile_Failure", mapOf("stage" to stage, "reason" to "network_request_failure"))

    fun creationFailed(reason: String?) {
        // A null reason and any code not listed here are both logged as network_request_failure.
        val label = when (reason) {
            "EXCEED_LIMIT" -> "reach_limit"
            "INVALID_RESPONSE" -> "empty_response"
            else -> "network_request_failure"
        }
        track("Flashcard_iOS_Upfile_Failure", mapOf("stage" to "createDeck_afterFileUploaded", "reason" to label))
    }

    fun created(deckId: Long, resources: List<StudySetCreationResource>) {
        // This counts as a photo deck only when the list is non-empty and every resource is IMAGE.
        // An empty list goes to the normal branch, which logs an empty fileType.
        val photo = resources.isNotEmpty() && resources.all { it.type == "IMAGE" }
        if (photo) {
            track("Flashcard_iOS_UpPhoto_DeckSuccess", mapOf("source" to PHOTO_SOURCE))
            track("Flashcard_iOS_Creation_Success", mapOf("source" to PHOTO_SOURCE, "deckId" to deckId, "Filetype" to "IMAGE"))
        } else {
            track("Flashcard_iOS_Creation_Success", mapOf("source" to "normal", "fileType" to (resources.firstOrNull()?.type.orEmpty()), "deckId" to deckId))
        }
    }

    // Runtime errors raised by the sink are ignored.
    fun track(name: String, params: Map<String, Any?>) {
        try {
            rawSink(name, params)
        } catch (e: RuntimeException) {
        }
    }

    companion object { const val PHOTO_SOURCE = "AI notes" }
}
