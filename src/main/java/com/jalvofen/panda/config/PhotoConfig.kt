/*
 * Turns the remote "camera_config" JSON string into photo settings for the camera. refreshConfig
 * parses it, stores the requested photo size and sets isUserOptimization from the enable flag.
 * That flag defaults to true and is combined with a blacklist check by matchesBlackConfig against
 * this device's brand, model and SDK level and the signed-in user's id. Both fields live on the
 * singleton and keep their last values until the next successful refresh, so readers see the
 * defaults until refreshConfig has run.
 */
package com.jalvofen.panda.config

import android.os.Build
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.user.manager.UserManager
import java.util.Locale

object PhotoConfig {

    const val TAG : String = "PhotoConfig"
    /**
     * Defaults to true, so optimization stays on before the first refresh and when parsing fails.
     */
    var isUserOptimization: Boolean = true

    /**
     * Null until a refresh assigns it from the parsed config.
     */
    var photoSize :Int? = null

    /** Function form of [photoSize]. */
    @JvmName("photoSizeValue")
    fun getPhotoSize(): Int? = photoSize

    fun refreshConfig() {
        val json = FirebaseConfigManager.getString("camera_config")
        try {
            val config =
                GsonUtils.fromJson(json, PhotoOptimizationConfig::class.java)
            photoSize = config.photoSize
            // A missing enable flag counts as true, so only an explicit false or a blacklist hit
            // turns optimization off; e.g. enable absent and no blacklist match gives true &&
            // !false = true.
            isUserOptimization = (config.enable ?:true) && !matchesBlackConfig(config.blackConfig)
            LogUtils.debugInfo(TAG, "刷新photo配置 isUserOptimization:$isUserOptimization，json:$json,brand:${Build.BRAND}  ${Build.MODEL}")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.debugInfo(TAG, "刷新photo配置异常,$e")
        }
    }

    /**
     * Returns true when the current device or user matches an entry of the black list.
     */
    fun matchesBlackConfig(blackConfig: BlackConfig?): Boolean {
        // Without a blacklist nothing can match, so the result rests on the enable flag alone.
        if (blackConfig == null) {
            return false
        }
        // Lists are checked from most to least specific, and the first hit returns true; an entry
        // here needs brand, model and SDK level all to match.
        blackConfig.versionBrandModel?.let { details ->
            for (detail in details) {
                // Both sides are lowercased with Locale.ROOT, so casing doesn't matter; e.g.
                // config brand "Samsung" and device brand "samsung" both become "samsung" and
                // match.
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

        // Matches every device on a listed SDK level, whatever its brand or model.
        blackConfig.version?.let { details ->
            for (detail in details) {
                if (Build.VERSION.SDK_INT == detail.version) {
                    return true
                }
            }
        }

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

        blackConfig.userIDs?.let { infos ->
            for (info in infos) {
                // Compares each entry with the signed-in user's id, which is null when UserManager
                // has no user info.
                if (UserManager.getUserInfo()?.userId == info.userId) {
                    return true
                }
            }
        }

        return false
    }

}
