/*
 * Attaches device, app and user details to Crashlytics as custom keys during startup. run() times
 * a call that delegates to initCrashParams, which starts a coroutine on the IO dispatcher and
 * returns at once, so the keys are set later. Inside that coroutine, memory, storage and ABI
 * values are gathered. buildCrashKeys then writes them into the Crashlytics key builder together
 * with build, version and user fields. Any failure along the way is only printed.
 */
package com.jalvofen.panda.app.task

import android.os.Build
import com.alibaba.android.alpha.Task
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SDCardUtils
import com.google.firebase.crashlytics.KeyValueBuilder
import com.google.firebase.crashlytics.setCustomKeys
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.jalvofen.libbase.appContext
import com.jalvofen.panda.app.util.DeviceUtil
import com.jalvofen.panda.app.util.TimeMonitorUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.user.manager.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 设置 Crashlytics 的设备相关自定义参数
 */
class CrashParamsTask : Task("dokit") {

    companion object {
        /**
         * Static entry point used by run(); it only forwards to the instance method.
         */
        fun runInitCrashParams(task: CrashParamsTask) {
            task.initCrashParams()
        }

        /**
         * 构建设备相关的 Crash 自定义参数
         */
        private fun buildCrashKeys(
            totalMemoryKey: String,
            totalMemory: String,
            availMemoryKey: String,
            availMemory: String,
            storageKey: String,
            storage: String,
            availableStorageKey: String,
            availableStorage: String,
            cpuAbiKey: String,
            cpuAbi: String,
            builder: KeyValueBuilder
        ) {
            // 设备型号与系统版本
            builder.key("device_model", Build.MODEL)
            builder.key("device_brand", Build.BRAND)
            builder.key("device_manufacturer", Build.MANUFACTURER)
            builder.key("android_version", Build.VERSION.RELEASE)

            // Android SDK 版本
            builder.key("android_sdk", Build.VERSION.SDK_INT.toString())

            // App 信息
            builder.key("app_version", AppUtils.getAppVersionName())
            builder.key("app_version_code", AppUtils.getAppVersionCode().toString())

            // 设备和状态信息（使用 getDeviceMemoryInfo 返回的格式）
            builder.key(totalMemoryKey, totalMemory)
            builder.key(availMemoryKey, availMemory)
            builder.key(storageKey, storage)
            builder.key(availableStorageKey, availableStorage)
            builder.key(cpuAbiKey, cpuAbi)

            // 用户/设备 ID
            val userInfo = UserManager.getUserInfo()
            // Without user info the key is still set, to an empty string, rather than skipped.
            builder.key("device_id", userInfo?.userId ?: "")
            builder.key("gl_max_size", Preferences.global.getInt("gl_max_size"))
        }
    }

    override fun run() {
        TimeMonitorUtil.measureTime("DoKit初始化时间") {
            runInitCrashParams(this)
        }
    }

    fun initCrashParams() {
        // Crash相关参数
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val (totalMemory, availMemory) = DeviceUtil.getDeviceMemoryInfo(appContext)
                val diskTotal = SDCardUtils.getExternalTotalSize()
                val diskAvailable = SDCardUtils.getExternalAvailableSize()
                // Integer division truncates to whole gibibytes: 128849018880 bytes gives "120GB",
                // and anything under 1073741824 bytes gives "0GB".
                val storageTotal = "${diskTotal / (1024 * 1024 * 1024)}GB"
                val storageAvailable = "${diskAvailable / (1024 * 1024 * 1024)}GB"
                // Lists every supported ABI in the platform's order, e.g. "arm64-v8a,armeabi-v7a".
                val cpuAbi = Build.SUPPORTED_ABIS.joinToString(separator = ",")

                Firebase.crashlytics.setCustomKeys {
                    buildCrashKeys("device_total_memory", totalMemory, "device_avail_memory", availMemory, "device_storage", storageTotal, "device_available_storage", storageAvailable, "device_cpu_abi", cpuAbi, this)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
