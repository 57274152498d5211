/*
 * Deletes a pending save's staged file and swallows any error.
 */
package com.jalvofen.panda.ui.appweb

import java.io.File

internal fun discardStaged(cacheDir: File, save: AppWebPendingSave) {
    runCatching { AppWebPendingSave.stagedFile(cacheDir, save.stagedName)?.delete() }
}
