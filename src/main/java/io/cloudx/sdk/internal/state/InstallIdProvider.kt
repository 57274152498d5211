package io.cloudx.sdk.internal.state

import android.content.Context
import io.cloudx.sdk.internal.util.ContextSingleton
import io.cloudx.sdk.internal.util.randomUUID
import java.io.File

/**
 * Generates UUID for the app installation for a device and provides it as value.
 * The value is persisted in a file and reused on later launches.
 */
internal class InstallIdProvider(
    private val context: Context,
) {

    companion object {
        private val singleton = ContextSingleton {
            InstallIdProvider(
                context = it,
            )
        }

        fun instance(
            context: Context,
        ): InstallIdProvider {
            return singleton.get(context)
        }
    }

    /**
     * Resolved once on first access and cached for this instance's lifetime.
     */
    private val installIdLazy = lazy {
        loadOrCreateInstallId()
    }

    private fun loadOrCreateInstallId(): String {
        val file = installIdFile()

        // An empty or whitespace-only file counts as missing and gets a new id. File read and
        // write errors reach the caller of installId.
        val installId =
            if (file.exists()) file.readText().ifBlank { null } ?: writeNewInstallId(file)
            else writeNewInstallId(file)

        return installId
    }

    private fun writeNewInstallId(file: File): String {
        val newId = randomUUID()
        // Replaces any existing content of the file.
        file.writeText(newId)
        return newId
    }

    /**
     * The install id file lives in the no-backup directory, so it is excluded from Auto Backup.
     */
    private fun installIdFile(): File {
        return File(context.noBackupFilesDir, "cloudx_install_id")
    }

    val installId: String get() = installIdLazy.value
}
