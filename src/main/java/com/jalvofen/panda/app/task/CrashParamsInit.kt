/*
 * Gathers device facts and attaches them to Firebase Crashlytics as custom keys, so later crash
 * reports carry them. The facts are memory, external storage, CPU ABIs, build fields, the user id
 * and a stored GL size. initCrashParams works out the changing values first. It then passes them,
 * with their key names, to addDeviceKeys inside the setCustomKeys builder, which also writes the
 * fixed device and app fields.
 */
package com.jalvofen.panda.app.task

import android.os.Build
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SDCardUtils
import com.google.firebase.crashlytics.KeyValueBuilder
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager

internal suspend fun initCrashParams() {
    try {
        val (totalMem, availMem) = DeviceUtil.getDeviceMemoryInfo(appContext)
        // Integer division truncates to whole gibibytes: 64,424,509,440 bytes gives "60GB", and
        // anything under 1 GiB gives "0GB".
        val storage = "${(SDCardUtils.getExternalTotalSize() / (1024 * 1024 * 1024))}GB"
        val storage2 ="${(SDCardUtils.getExternalAvailableSize() / (1024 * 1024 * 1024))}GB"
        val abis = Build.SUPPORTED_ABIS.joinToString(",")

        Firebase.crashlytics.setCustomKeys {
            addDeviceKeys("device_total_memory", totalMem, "device_avail_memory", availMem, "device_storage", storage, "device_available_storage", storage2, "device_cpu_abi",abis,this)
        }
    } catch (e: Throwable) {
        // Any failure, including Errors, is printed and swallowed, so startup continues without
        // the keys.
        e.printStackTrace()
    }
}

/**
 * Each caller-supplied key name is paired with the value that follows it, and these are written
 * after the fixed model, brand, OS and app-version keys.
 */
private fun addDeviceKeys(totalMemKey: String, totalMem: String, availMemKey: String, availMem: String, 
                         storageKey: String, storage: String, availableStorageKey: String, availableStorage: String, 
                         cpuAbiKey: String, cpuAbi: String, builder: KeyValueBuilder) {
    builder.key("device_model", Build.MODEL)
    builder.key("device_brand", Build.BRAND)
    builder.key("device_manufacturer", Build.MANUFACTURER)
    builder.key("android_version", android.os.Build.VERSION.RELEASE)
    builder.key("android_sdk", android.os.Build.VERSION.SDK_INT.toString())
    builder.key("app_version", AppUtils.getAppVersionName())
    builder.key("app_version_code", AppUtils.getAppVersionCode().toString())
    builder.key(totalMemKey, totalMem)
    builder.key(availMemKey, availMem)
    builder.key(storageKey, storage)
    builder.key(availableStorageKey, availableStorage)
    builder.key(cpuAbiKey, cpuAbi)
    // Falls back to an empty string when no user info is loaded.
    builder.key("device_id", UserManager.userInfo?.userId ?: "")
    builder.key("gl_max_size", Preferences.global.getInt("gl_max_size"))

}
