/*
 * Holds three callbacks for submit actions, each taking the same question id, chosen tags, typed
 * text and image URIs; they differ only in name, so the method called alone marks the action.
 */
package com.jalvofen.panda.ui.dialog

import android.net.Uri

interface SubmitListener {
    fun onSubmitOnly(
        questionId: String,
        selectedTags: List<String>,
        userInput: String,
        imageUris: List<Uri>
    )

    fun onSubmitAndReAnswer(
        questionId: String,
        selectedTags: List<String>,
        userInput: String,
        imageUris: List<Uri>
    )

    fun onReAnswer(
        questionId: String,
        selectedTags: List<String>,
        userInput: String,
        imageUris: List<Uri>
    )
}
