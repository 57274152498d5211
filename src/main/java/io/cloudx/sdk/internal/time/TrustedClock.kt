package io.cloudx.sdk.internal.time

import io.cloudx.sdk.internal.common.service.TimeProviderService

class TrustedClock(
    private val timeProvider: TimeProviderService = TimeProviderService(),
) {
    /**
     * Volatile so a sync on one thread is seen by now() on another; always replaced whole.
     */
    @Volatile private var lastSync: TimeSyncData? = null

    fun sync(serverTimestampMillis: Long) {
        lastSync = TimeSyncData(
            serverTimestampMillis = serverTimestampMillis,
            elapsedRealtimeAtSyncMillis = timeProvider.elapsedRealtime()
        )
    }

    /**
     * Returns the trusted current time, or null if the clock has never been synced.
     */
    fun now(): Long? {
        val sync = lastSync ?: return null
        // Synced 1,000,000 at elapsed 5,000, read at elapsed 8,000, gives 1,003,000.
        return sync.serverTimestampMillis + (timeProvider.elapsedRealtime() - sync.elapsedRealtimeAtSyncMillis)
    }
}
