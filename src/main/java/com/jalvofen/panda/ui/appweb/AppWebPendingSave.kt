/*
 * Tracks a pending save of web content for one user uid and stages its bytes in the app cache, so
 * the save can finish after the activity is recreated. The uid and staged name go into a Bundle
 * with save and come back through restore. The staged file is written by writeStaged and later
 * copied by writeSelected or copyStaged. stageThenLaunch sets the order: stage first, then check
 * the session, then launch. The single-threaded io dispatcher lets callers run this file work one
 * job at a time.
 */
package com.jalvofen.panda.ui.appweb

import android.os.Bundle
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.util.UUID
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

data class AppWebPendingSave(val uid: String, val stagedName: String) {
    fun save(state: Bundle) {
        state.putString(KEY_UID, uid)
        state.putString(KEY_STAGED, stagedName)
    }

    companion object {
        private const val KEY_UID = "appWebPendingSaveUid"
        private const val KEY_STAGED = "appWebPendingSaveStaged"
        /**
         * The only accepted names are "save-" plus 32 lowercase hex characters and ".bin", which
         * is what newStagedName produces from a dash-free UUID, so a name with path separators
         * such as "../x.bin" is rejected.
         */
        private val stagedNamePattern = Regex("save-[0-9a-f]{32}\\.bin")
        /**
         * With parallelism limited to 1, blocks dispatched on io never run at the same time, so
         * staging and copying cannot interleave.
         */
        private val serialIoDispatcher = Dispatchers.IO.limitedParallelism(1)
        val io: CoroutineDispatcher get() = serialIoDispatcher

        fun restore(state: Bundle?): AppWebPendingSave? = state?.let { restore(it.getString(KEY_UID), it.getString(KEY_STAGED)) }

        /**
         * Returns null for a blank uid, a missing staged name or a name outside the pattern.
         */
        internal fun restore(uid: String?, stagedName: String?): AppWebPendingSave? =
            if (uid.isNullOrBlank() || stagedName == null || !stagedNamePattern.matches(stagedName)) null
            else AppWebPendingSave(uid, stagedName)

        fun directory(cacheDir: File) = File(cacheDir, "app-web-save")
        fun newStagedName() = "save-${UUID.randomUUID().toString().replace("-", "")}.bin"
        fun stagedFile(cacheDir: File, stagedName: String): File? =
            if (stagedNamePattern.matches(stagedName)) File(directory(cacheDir), stagedName) else null

        /**
         * Returns false for an invalid name, a directory that cannot be created, an IOException or
         * a size mismatch, and true only when the renamed file holds exactly bytes.size bytes.
         */
        fun writeStaged(cacheDir: File, stagedName: String, bytes: ByteArray, now: Long = System.currentTimeMillis()): Boolean {
            val target = stagedFile(cacheDir, stagedName) ?: return false
            val dir = directory(cacheDir)
            if (!dir.isDirectory && !dir.mkdirs()) return false
            // Drop staged files older than one day.
            dir.listFiles()?.forEach { if (it.lastModified() < now - 24L * 60L * 60L * 1000L) it.delete() }
            val temporary = File(dir, "$stagedName.part")
            return try {
                temporary.writeBytes(bytes)
                // The length check catches a short write; for example, 10 bytes in but a 7-byte
                // target gives false and the target is deleted.
                val ok = temporary.renameTo(target) && target.length() == bytes.size.toLong()
                if (!ok) target.delete()
                ok
            } catch (e: IOException) {
                target.delete()
                false
            } finally {
                // After a successful rename the .part file no longer exists, so this delete only
                // matters when the write or rename failed.
                temporary.delete()
            }
        }

        // The staged file is always removed, whether or not the copy succeeds.
        @Throws(IOException::class)
        fun copyStaged(
            staged: File,
            open: () -> OutputStream?,
        ): Boolean = try {
            // The result is true only when open returns a stream and the copy completes, and false
            // for a missing staged file or a null stream.
            if (!staged.isFile) false
            else open()?.use { output -> staged.inputStream().use { input -> input.copyTo(output) } } != null
        } finally {
            staged.delete()
        }

        @Throws(IOException::class)
        fun writeSelected(
            staged: File?,
            fallback: () -> ByteArray?,
            open: () -> OutputStream?,
        ): Boolean {
            // A staged file takes precedence, and fallback is only called when there is none.
            if (staged != null && staged.isFile) return copyStaged(staged, open)
            val bytes = fallback() ?: return false
            open()?.use { output -> output.write(bytes) } ?: return false
            return true
        }

        suspend fun stageThenLaunch(
            stage: suspend () -> Boolean,
            valid: () -> Boolean,
            launch: () -> Unit,
        ): String? {
            val staged = stage()
            // Validity is checked before the write result, so a session that became invalid during
            // staging reports "CANCELLED" even if the write failed. A null return means launch
            // ran.
            if (!valid()) return "CANCELLED"
            if (!staged) return "WRITE_FAILED"
            launch()
            return null
        }
    }
}
