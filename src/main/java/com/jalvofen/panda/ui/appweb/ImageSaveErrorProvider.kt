/*
 * Hands a save-image command's base64 payload to TutorImageStore and returns its nullable error
 * result.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.viewmodel.AppWebViewModel

class ImageSaveErrorProvider(
    private val command: AppWebViewModel.Command.SaveImage,
) {
    fun error(): String? = TutorImageStore.save(appContext, command.base64)
}
