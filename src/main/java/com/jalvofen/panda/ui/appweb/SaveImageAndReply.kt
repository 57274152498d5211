/*
 * Saves an image on the IO dispatcher and replies to the web page with the outcome, keeping the
 * fragment's savingImage flag set only while the save runs, even if it throws.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.JsonObject
import com.jalvofen.panda.viewmodel.AppWebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppWebFragment.saveImageAndReply(
    current: () -> Boolean,
    command: AppWebViewModel.Command.SaveImage,
) {
    savingImage = true
    try {
        val error = withContext(Dispatchers.IO) { ImageSaveErrorProvider(command).error() }
        // The reply goes out only if current() still returns true after the IO work, so a stale
        // request gets no reply.
        if (current()) {
            replyToWeb(
                id = command.requestId,
                result = if (error == null) JsonObject().apply { addProperty("saved", true) } else null,
                message = error ?: "image_save_failed",
            )
        }
    } finally {
        savingImage = false
    }
}
