package io.cloudx.adapter.meta

import com.facebook.ads.AdSettings

internal var testModeEnabled = false

/**
 * Turns Meta test mode and debug build reporting on or off together.
 */
fun applyTestMode(enable: Boolean) {
    AdSettings.setTestMode(enable)
    AdSettings.setDebugBuild(enable)
}

/**
 * Returns a fixed string made of two versions joined by a colon.
 */
internal fun getAdapterVersion(): String {
    return "CLOUDX_3.2.0:6.21.0"
}
