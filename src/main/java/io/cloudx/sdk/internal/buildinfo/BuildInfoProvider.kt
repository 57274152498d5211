/*
 * Exposes the OS version and device strings, with null Build fields turned into empty strings. The
 * version checks compare sdkInt, so a subclass that overrides sdkInt changes them too.
 */
package io.cloudx.sdk.internal.buildinfo

import android.os.Build

/** Reads android.os.Build, so callers can be tested with other values. */
internal open class BuildInfoProvider {
    open val sdkInt: Int get() = Build.VERSION.SDK_INT
    open val versionRelease: String get() = Build.VERSION.RELEASE ?: ""
    open val manufacturer: String get() = Build.MANUFACTURER ?: ""
    open val model: String get() = Build.MODEL ?: ""
    open val hardware: String get() = Build.HARDWARE ?: ""

    val isAtLeastNougat: Boolean get() = sdkInt >= Build.VERSION_CODES.N

    fun isAtLeastR(): Boolean = sdkInt >= Build.VERSION_CODES.R

    fun isAtLeastTiramisu(): Boolean = sdkInt >= Build.VERSION_CODES.TIRAMISU
}
