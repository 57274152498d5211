/*
 * Copies a request parameter map and adds shared fields: the Adjust ad id when available, a
 * default abTest, the platform, the stored user's id as deviceId, the app version, the app's
 * language and the system language.
 */
package com.jalvofen.panda.app.network

import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.user.manager.UserManager
import okhttp3.Interceptor
import okhttp3.Response

const val KEY_API = "api"
const val KEY_TIMESTAMP = "timestamp"

const val APP_KEY = "YOUR_APP_KEY"

/**
 * 添加公共参数到请求中
 * @param params 原始参数
 * @return 添加公共参数后的参数
 */
@JvmName("addCommonPartsTo")
fun Map<String, Any>.addCommonParts(): Map<String, Any> = addCommonParts(this)

fun addCommonParts(params: Map<String, Any>): Map<String, Any> {
    val result = params.toMutableMap()
    Adjust.getAdid()?.let { result["adid"] = it }
    // A caller's abTest value is kept; "A" is used only when the key is absent.
    if (!result.containsKey("abTest")) {
        result["abTest"] = "A"
    }
    // 添加 system 参数（系统参数）
    result["system"] = "Android"

    // 添加 deviceId 参数（如果用户信息存在）
    UserManager.getUserInfo()?.let { result["deviceId"] = it.userId }

    // 添加 appVersion
    result["appVersion"] = "3.1.1"

    // 添加语言参数
    result["language"] = LanguageUtil.getLanguage()
    result["curLanguage"] = LanguageUtils.getSystemLanguage().language

    return result
}

/**
 * Puts the shared fields of [addCommonParts] and a fresh [KEY_TIMESTAMP] (milliseconds) into the
 * headers of every request. SignInterceptor signs with that timestamp.
 */
class HeadInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header(KEY_TIMESTAMP, System.currentTimeMillis().toString())
        addCommonParts(emptyMap()).forEach { (name, value) -> builder.header(name, value.toString()) }
        return chain.proceed(builder.build())
    }
}
