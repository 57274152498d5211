/*
 * Holds the switch and allow-lists that NativeResourceProxy filters requests against.
 */
package com.jalvofen.web.network

data class NativeNetworkConfig(
    val enabled: Boolean = false,
    val allowedOrigins: Set<String> = emptySet(),
    val allowedPathPrefixes: Set<String> = emptySet(),
)
