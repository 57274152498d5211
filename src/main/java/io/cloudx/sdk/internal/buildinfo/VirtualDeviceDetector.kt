/*
 * Guesses whether the app runs on an emulator by checking build properties for substrings common
 * to emulator images. The no-argument isVirtualDevice reads seven android.os.Build fields and
 * passes them to the overload that takes strings, which holds all the matching logic and can be
 * called with any values without touching Build.
 */
package io.cloudx.sdk.internal.buildinfo

import android.os.Build

internal object VirtualDeviceDetector {

    fun isVirtualDevice(): Boolean {
        val fingerprint = Build.FINGERPRINT
        val model = Build.MODEL
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val device = Build.DEVICE
        val product = Build.PRODUCT
        val hardware = Build.HARDWARE

        return isVirtualDevice(
            fingerprint = fingerprint,
            model = model,
            manufacturer = manufacturer,
            brand = brand,
            device = device,
            product = product,
            hardware = hardware,
        )
    }

    internal fun isVirtualDevice(
        fingerprint: String,
        model: String,
        manufacturer: String,
        brand: String,
        device: String,
        product: String,
        hardware: String,
    ): Boolean {
        // Every check is a case-insensitive substring test and any single match returns true, e.g.
        // hardware "ranchu" alone suffices; brand and device only count together, so brand
        // "generic" with device "flo" does not match.
        return fingerprint.contains("generic", ignoreCase = true) ||
                fingerprint.contains("unknown", ignoreCase = true) ||
                model.contains("google_sdk", ignoreCase = true) ||
                model.contains("Emulator", ignoreCase = true) ||
                model.contains("Android SDK built for", ignoreCase = true) ||
                model.contains("sdk_gphone", ignoreCase = true) ||
                manufacturer.contains("Genymotion", ignoreCase = true) ||
                (brand.contains("generic", ignoreCase = true) && device.contains(
                    "generic",
                    ignoreCase = true
                )) ||
                product.contains("google_sdk", ignoreCase = true) ||
                product.contains("sdk_gphone", ignoreCase = true) ||
                hardware.contains("goldfish", ignoreCase = true) ||
                hardware.contains("ranchu", ignoreCase = true)
    }
}
