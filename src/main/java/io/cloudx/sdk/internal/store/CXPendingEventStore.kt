package io.cloudx.sdk.internal.store

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * File-based store for serialized pending reliable events.
 * Thread-safe via coroutine Mutex.
 * Operations are best-effort: exceptions are caught and logged.
 */
internal class CXPendingEventStore<T>(
    private val file: File,
    private val serialize: (T) -> String,
    private val deserialize: (String) -> T?,
    private val maxFileSizeBytes: Long = 5 * 1024 * 1024, // 5 MB default
) {

    private val mutex = Mutex()
    private val logger = CXLogger.forComponent("CXPendingEventStore")

    /**
     * Writes one serialized event per line. serialize must not emit newlines, or the event splits
     * into corrupt lines on read.
     */
    suspend fun append(event: T) = mutex.withLock {
        try {
            // Ensure parent directory exists
            file.parentFile?.mkdirs()

            // Check file size before appending
            if (file.exists() && file.length() >= maxFileSizeBytes) {
                logger.w("Pending store ${file.name} at capacity ($maxFileSizeBytes bytes), dropping event")
                return@withLock
            }

            val line = serialize(event)
            file.appendText(line + "\n")
        } catch (e: Exception) {
            logger.e("Failed to append event to ${file.name}: ${e.message}")
        }
    }

    /**
     * Reading and deleting run under the same lock, so no append can land between them and be
     * lost.
     */
    suspend fun readAllAndClear(): List<T> = mutex.withLock {
        if (!file.exists()) return@withLock emptyList()

        // Protect against oversized files bypassing append() limit
        if (file.length() > maxFileSizeBytes) {
            // A file over the limit is dropped whole, including valid events.
            logger.w("Pending store file ${file.name} exceeds $maxFileSizeBytes bytes (${file.length()}), clearing without retry")
            file.delete()
            return@withLock emptyList()
        }

        val lines = try {
            file.readLines()
        } catch (e: Exception) {
            logger.e("Failed to read ${file.name}: ${e.message}")
            return@withLock emptyList()
        }

        // Blank lines are skipped. Lines that throw or deserialize to null are dropped one by one.
        val events = lines
            .filter { it.isNotBlank() }
            .mapNotNull { line ->
                try {
                    deserialize(line)
                } catch (e: Exception) {
                    logger.w("Skipping corrupt line in ${file.name}: ${e.message}")
                    null
                }
            }

        val deleted = file.delete()
        if (!deleted) {
            // Cannot verify the file was cleared - skip returning events
            // to prevent duplicate delivery if file persists
            logger.e("Failed to delete ${file.name}, skipping to prevent duplicate delivery")
            return@withLock emptyList()
        }

        events
    }

}
