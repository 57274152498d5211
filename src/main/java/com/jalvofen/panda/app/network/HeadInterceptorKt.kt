/*
 * Returns a copy of the request parameters with shared device, version and language fields added,
 * and the caller's map is left unchanged.
 */
@file:JvmName("HeadInterceptorKt")

package com.jalvofen.panda.app.network

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.user.manager.UserManager

fun addCommonParts(params: Map<String, Any>): Map<String, Any> =
    params.toMutableMap().apply {
        Adjust.getAdid()?.let { put("adid", it) }
        // A caller-supplied abTest is kept, whereas the other keys always overwrite existing
        // values.
        if (!containsKey("abTest")) put("abTest", "A")
        put("system", "Android")
        UserManager.getUserInfo()?.let { put("deviceId", it.userId) }
        put("appVersion", "3.0.8")
        put("language", LanguageUtil.getLanguage())
        put("curLanguage", LanguageUtils.getSystemLanguage().language)
    }


const val APP_KEY = "YOUR_APP_KEY"
const val KEY_TIMESTAMP = "timestamp"
const val KEY_API = "api"
