/*
 * Saves an image command on the IO dispatcher while the fragment is marked busy. It replies to the
 * web request only if the originating WebView is still current.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.JsonObject
import com.jalvofen.panda.viewmodel.AppWebViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object AppWebFragmentSaveImage {
    suspend fun save(
        fragment: AppWebFragment,
        isCurrentWebView: () -> Boolean,
        command: AppWebViewModel.Command.SaveImage,
    ) {
        fragment.savingImage = true
        val loading = fragment.operationLoading
        val token = loading.begin()
        // The finally block clears the loading token and savingImage even if saving throws or is
        // cancelled.
        try {
            // Null from saveImageCommand means success.
            val failure = withContext(Dispatchers.IO) { ImageSaveErrorProvider(command).error() }
            if (isCurrentWebView()) {
                fragment.replyToWeb(
                    command.requestId,
                    if (failure == null) JsonObject().apply { addProperty("saved", true) } else null,
                    failure ?: "image_save_failed",
                )
            }
        } finally {
            loading.end(token)
            fragment.savingImage = false
        }
    }
}
