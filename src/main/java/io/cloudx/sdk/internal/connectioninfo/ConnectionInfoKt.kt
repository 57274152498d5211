@file:JvmName("ConnectionInfoKt")

package io.cloudx.sdk.internal.connectioninfo

/**
 * Maps our ConnectionType to the raw OpenRTB device.connectiontype integer.
 *
 * OpenRTB device.connectiontype values:
 *   0 — Unknown
 *   1 — Ethernet
 *   2 — WiFi
 *   3 — Cellular Data – Unknown generation
 *   4 — Cellular Data – 2G
 *   5 — Cellular Data – 3G
 *   6 — Cellular Data – 4G
 *   7 — Cellular Data – 5G
 */
internal fun ConnectionType?.toOrtbConnectionType(): Int = when (this) {
    // A null type, as from a provider that could not read the network, is sent as 0 like Unknown,
    // so the result is always in 0..7.
    null, ConnectionType.Unknown -> 0
    ConnectionType.Ethernet -> 1
    ConnectionType.WIFI -> 2
    ConnectionType.MobileUnknown -> 3
    ConnectionType.Mobile2g -> 4
    ConnectionType.Mobile3g -> 5
    ConnectionType.Mobile4g -> 6
    ConnectionType.Mobile5g -> 7
}
