/*
 * Builds the native network configuration for one origin, restricted to asset and static path
 * prefixes, with the native network switched off by the constant.
 */
package com.jalvofen.panda.ui.appweb

import com.jalvofen.web.network.NativeNetworkConfig

internal object AppWebContainerOptions {
    const val NATIVE_NETWORK_ENABLED = false

    fun network(origin: String): NativeNetworkConfig =
        NativeNetworkConfig(
            enabled = NATIVE_NETWORK_ENABLED,
            allowedOrigins = setOf(origin),
            allowedPathPrefixes = setOf("/assets/", "/static/"),
        )
}
