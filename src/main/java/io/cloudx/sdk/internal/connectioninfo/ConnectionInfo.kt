/*
 * Holds the detected network transport type for the device.
 */
package io.cloudx.sdk.internal.connectioninfo

internal data class ConnectionInfo(
    val type: ConnectionType,
)
