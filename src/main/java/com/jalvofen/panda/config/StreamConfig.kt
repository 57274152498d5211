/*
 * Decides whether streaming is used on this device, reading the same "camera_config" key as
 * PhotoConfig. refreshConfig parses it into a stream config and sets isUseStream to the enable
 * flag, which defaults to true. The flag is turned off when matchesBlackConfig finds the device's
 * brand, model, SDK level or the signed-in user's id on the blacklist. It lives on the singleton
 * and keeps its last value until the next successful refresh.
 */
package com.jalvofen.panda.config

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.user.manager.UserManager
import java.util.Locale

object StreamConfig {
    const val TAG : String = "StreamConfig"
    /**
     * True by default, so streaming stays on before any refresh and after a failed one.
     */
    var isUseStream: Boolean = true

    fun refreshConfig() {
        val json = FirebaseConfigManager.getString("camera_config")
        try {
            val config =
                GsonUtils.fromJson(json, FireBaseStreamConfig::class.java)
            // Example: enable false gives false whatever the blacklist says; enable absent with a
            // brand entry matching this device gives true && !true = false.
            isUseStream = (config.enable ?:true) && !matchesBlackConfig(config.blackConfig)
            LogUtils.debugInfo(TAG, "刷新stream配置 isUseStream:$isUseStream，json:$json,brand:${Build.BRAND}  ${Build.MODEL}")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo(TAG, "刷新stream配置,$e")
        }
    }

    /**
     * Returns true when the current device or user matches an entry of the black list.
     */
    fun matchesBlackConfig(blackConfig: BlackConfig?): Boolean {
        if (blackConfig == null) {
            return false
        }
        // Checks run in a fixed order and return at the first matching entry, so a later list is
        // read only when the earlier ones don't match.
        blackConfig.versionBrandModel?.let { details ->
            for (detail in details) {
                if (TextUtils.equals(
                        Build.BRAND.lowercase(Locale.ROOT),
                        detail.brand?.lowercase(Locale.ROOT)
                    ) && TextUtils.equals(
                        Build.MODEL.lowercase(Locale.ROOT),
                        detail.model?.lowercase(Locale.ROOT)
                    )
                ) {
                    if (Build.VERSION.SDK_INT == detail.version) {
                        return true
                    }
                }
            }
        }

        // Matches on brand plus SDK level and ignores the model.
        blackConfig.versionBrand?.let { details ->
            for (detail in details) {
                if (TextUtils.equals(
                        Build.BRAND.lowercase(Locale.ROOT),
                        detail.brand?.lowercase(Locale.ROOT)
                    )
                ) {
                    if (Build.VERSION.SDK_INT == detail.version) {
                        return true
                    }
                }
            }
        }

        blackConfig.version?.let { details ->
            for (detail in details) {
                if (Build.VERSION.SDK_INT == detail.version) {
                    return true
                }
            }
        }

        // A brand-only entry blacklists every model and SDK level of that brand; the comparison
        // ignores case through Locale.ROOT lowercasing.
        blackConfig.brands?.let { infos ->
            for (info in infos) {
                if (TextUtils.equals(
                        Build.BRAND.lowercase(Locale.ROOT),
                        info.brand?.lowercase(Locale.ROOT)
                    )
                ) {
                    return true
                }
            }
        }

        // A model-only entry matches whatever the brand or SDK level.
        blackConfig.models?.let { infos ->
            for (info in infos) {
                if (TextUtils.equals(
                        Build.MODEL.lowercase(Locale.ROOT),
                        info.model?.lowercase(Locale.ROOT)
                    )
                ) {
                    return true
                }
            }
        }

        // Per-user entries are checked last, and the current user is read from UserManager again
        // for each entry.
        blackConfig.userIDs?.let { infos ->
            for (info in infos) {
                if (UserManager.getUserInfo()?.userId == info.userId) {
                    return true
                }
            }
        }

        // Reached only when no list matched or every list was absent.
        return false
    }

}
