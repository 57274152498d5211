/*
 * Holds the app, device, SDK, advertising and adapter details that createConfigRequest gathers and
 * toJson writes out, with ifv and pluginVersion optional.
 */
package io.cloudx.sdk.internal.config

import io.cloudx.sdk.internal.initialization.AdapterMetadata

internal data class ConfigRequest(
    val bundle: String,
    val os: String,
    val osVersion: String,
    val deviceModel: String,
    val deviceManufacturer: String,
    val sdkVersion: String,
    val pluginVersion: String?,
    val advertisingId: String,
    val ifv: String?,
    val dnt: Boolean,
    val adapterMetadata: List<AdapterMetadata>
)
