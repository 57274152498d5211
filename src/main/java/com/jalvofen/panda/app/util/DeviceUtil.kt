package com.jalvofen.panda.app.util

import android.app.ActivityManager
import android.content.Context
import android.telephony.TelephonyManager
import java.util.Locale

/**
 * Device facts used for targeting and crash reports.
 */
object DeviceUtil {
    /** Country code (ISO 3166, as the system gives it) from the SIM, else the network, else the locale. */
    fun getCountryFromLocation(context: Context): String {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() }.orEmpty()
    }

    /** Total and available memory, e.g. "3.72GB" to "1.05GB". */
    fun getDeviceMemoryInfo(context: Context): Pair<String, String> {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        return gb(info.totalMem) to gb(info.availMem)
    }

    private fun gb(bytes: Long) = String.format(Locale.US, "%.2fGB", bytes / (1024.0 * 1024 * 1024))
}
