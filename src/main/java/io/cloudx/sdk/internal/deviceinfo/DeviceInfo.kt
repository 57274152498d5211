package io.cloudx.sdk.internal.deviceinfo

/** The device facts sent with bid requests and telemetry. */
internal data class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val hardware: String,
    val isTablet: Boolean,
    val os: String,
    val versionRelease: String,
    val apiLevel: Int,
    val language: String,
    val mobileCarrier: String,
    val density: Float,
) {
    val osVersion: String get() = versionRelease
    val screenDensity: Float get() = density
    val hwVersion: String get() = hardware
}

/** OpenRTB device.devicetype: 5 = tablet, 4 = phone. */
internal fun DeviceInfo.toOrtbDeviceType(): Int = if (isTablet) 5 else 4
