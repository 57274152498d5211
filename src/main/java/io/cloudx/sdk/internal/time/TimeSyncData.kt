/*
 * Pairs a server timestamp with the elapsed-realtime reading taken at sync.
 */
package io.cloudx.sdk.internal.time

internal data class TimeSyncData(
    val serverTimestampMillis: Long,
    val elapsedRealtimeAtSyncMillis: Long
)
