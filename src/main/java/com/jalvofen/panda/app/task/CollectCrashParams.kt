/*
 * Gathers device memory, storage, ABI, build and user details and writes them as Crashlytics
 * custom keys in one setCustomKeys call. Any failure is printed and not passed to the caller.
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

fun collectCrashParams() {
    try {
        val (totalMemory, availMemory) = DeviceUtil.getDeviceMemoryInfo(appContext)
        // The three divisions by 1024 truncate to whole GiB, so 68,719,476,735 bytes (one byte
        // under 64 GiB) is stored as 63GB.
        val internalStorage = SDCardUtils.getExternalTotalSize()/1024/1024/1024
        val internalAvailableStorage = SDCardUtils.getExternalAvailableSize()/1024/1024/1024

        // All supported ABIs are joined in the order Build lists them, for example
        // "arm64-v8a,armeabi-v7a".
        val cpuAbi = Build.SUPPORTED_ABIS.joinToString(",")

        Firebase.crashlytics.setCustomKeys {
            addDeviceKeys(
                "device_total_memory", totalMemory,
                "device_avail_memory", availMemory,
                "device_storage", "${internalStorage}GB",
                "device_available_storage", "${internalAvailableStorage}GB",
                "device_cpu_abi", cpuAbi
            )
        }
    } catch (e: Throwable) {
        e.printStackTrace()
    }
}

/**
 * Writes fixed build and app-version keys first, then the five caller-chosen key and value pairs,
 * then the user and GL entries.
 */
private fun KeyValueBuilder.addDeviceKeys(
    totalMemoryKey: String, totalMemory: String,
    availMemoryKey: String, availMemory: String,
    storageKey: String, storage: String,
    availableStorageKey: String, availableStorage: String,
    cpuAbiKey: String, cpuAbi: String
) {
    key("device_model", Build.MODEL)
    key("device_brand", Build.BRAND)
    key("device_manufacturer", Build.MANUFACTURER)
    key("android_version", Build.VERSION.RELEASE)
    key("android_sdk", Build.VERSION.SDK_INT.toString())
    key("app_version", AppUtils.getAppVersionName())
    key("app_version_code", AppUtils.getAppVersionCode().toString())

    key(totalMemoryKey, totalMemory)
    key(availMemoryKey, availMemory)
    key(storageKey, storage)
    key(availableStorageKey, availableStorage)
    key(cpuAbiKey, cpuAbi)

    // When there is no user info, device_id is written as an empty string rather than left out.
    val deviceId = UserManager.getUserInfo()?.userId ?: ""
    key("device_id", deviceId)

    // Stored as an Int key read from the global preferences, not converted to a String.
    key("gl_max_size", Preferences.global.getInt("gl_max_size"))
}
