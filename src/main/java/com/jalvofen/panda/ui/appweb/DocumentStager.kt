/*
 * Decodes a save-file command's base64 payload on the shared IO dispatcher and writes it to a
 * staged cache file, reporting success as a Boolean.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.viewmodel.AppWebViewModel
import java.io.File
import kotlinx.coroutines.withContext

class DocumentStager(
    private val command: AppWebViewModel.Command.SaveFile,
    private val cacheDir: File?,
    private val stagedName: String,
) {
    suspend fun stage(): Boolean = withContext(AppWebPendingSave.io) {
        stageDocument()
    }

    private fun stageDocument(): Boolean {
        var staged = false
        try {
            val bytes = AppWebBridge.decodeFile(command.base64)
            if (bytes != null) {
                // cacheDir must be non-null here; a null throws and, like any exception from
                // decoding or writing, is caught below and yields false.
                if (AppWebPendingSave.writeStaged(cacheDir!!, stagedName, bytes)) {
                    staged = true
                }
            }
        } catch (error: Exception) {
            LogUtils.warnInfo("AppWebFragment", "stage document failed: " + error.javaClass.simpleName)
        }
        return staged
    }
}
