package io.cloudx.sdk.internal.remotelog

import io.cloudx.sdk.CloudXLogLevel

/**
 * Configuration for remote log collection sessions used by RemoteLogHandler.
 * 
 * @param minLevel Minimum log level to send
 * @param messageFilters List of keywords to include messages that contain any filter keyword, case-insensitive (empty = all)
 * @param durationSeconds Duration in seconds before auto-stopping (null = no time limit)
 * @param maxEntries Maximum number of entries before auto-stopping (null = unlimited)
 */
data class RemoteLogConfig(
    val minLevel: CloudXLogLevel,
    val messageFilters: List<String> = emptyList(),
    val durationSeconds: Long? = null,
    val maxEntries: Int? = null
)
