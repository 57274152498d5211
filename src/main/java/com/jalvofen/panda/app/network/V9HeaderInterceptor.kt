/*
 * Adds identification headers to every request it sees: platform, user and device ids, the
 * GrowthBook device id and country, the Adjust id, app version, language, a fresh request id,
 * request and install times, fixed label values and an experimental tag. The experimental value
 * comes from the caller's own header first. Failing that, it is read from a form, multipart or
 * JSON body, and only then taken from the A/B test parameters. The body is only read, never
 * replaced.
 */
package com.jalvofen.panda.app.network

import com.adjust.sdk.Adjust
import com.jalvofen.panda.app.growthbook.GrowthBookExperimentService
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.ui.detail.v9.render.route.RenderProtocol
import com.jalvofen.panda.user.manager.UserManager
import java.util.UUID
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

/**
 * V9 API 专用请求头拦截器
 */
class V9HeaderInterceptor : Interceptor {
    
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        
        // 添加必要的系统标识请求头
        val requestBuilder = originalRequest.newBuilder()
            .addHeader("system", "Android")
        
        // 添加 deviceId（用户信息存在时）
        UserManager.getUserInfo()?.userId?.let { 
            requestBuilder.addHeader("deviceId", it)
        }
        
        val gbDeviceId = GrowthBookExperimentService.stableDeviceId()
        requestBuilder.addHeader("x-fennevan-gb-device-id", gbDeviceId)

        // The country header is omitted when no country code is known.
        GrowthBookExperimentService.countryCode().takeIf { it.isNotEmpty() }?.let {
            requestBuilder.addHeader("x-fennevan-country", it)
        }
        
        // 添加可选的业务标识请求头
        Adjust.getAdid()?.let { 
            requestBuilder.addHeader("adid", it)
        }
        
        requestBuilder.addHeader("appVersion", "3.1.1")
        requestBuilder.addHeader("packageName", "com.fennevan.photo.math.solver.calculator.ai")
        
        // A single clock reading feeds both timestamp and the default request time, so the two
        // agree.
        val requestTimestampMs = System.currentTimeMillis()
        requestBuilder.addHeader("timestamp", requestTimestampMs.toString())

        // A new random id is made on every pass through the interceptor.
        val fennevanRequestId = UUID.randomUUID().toString()
        requestBuilder.addHeader("x-fennevan-request-id", fennevanRequestId)
        val fennevanRequestTime = originalRequest.header("x-fennevan-request-time")
            ?: requestTimestampMs.toString()
        // header() replaces instead of adding, so a caller-supplied request time stays a single
        // value.
        requestBuilder.header("x-fennevan-request-time", fennevanRequestTime)

        requestBuilder.addHeader("x-fennevan-language", LanguageUtil.getLanguage())

        requestBuilder.addHeader("x-fennevan-platform", "android")

        requestBuilder.addHeader("x-fennevan-app-version", "3.1.1")

        // With no user this header is still sent, with an empty value, unlike deviceId above,
        // which is skipped.
        val fennevanUserId = UserManager.getUserInfo()?.userId ?: ""
        requestBuilder.addHeader("x-fennevan-device-id", fennevanUserId)

        requestBuilder.addHeader("x-fennevan-user-global-label", "User_G_1")

        val experimentalHeader = originalRequest.header("experimental")
        // A non-empty header set by the caller wins, and the body and A/B lookups are skipped.
        if (experimentalHeader.isNullOrEmpty()) {
            val experimentalValue = extractExperimentalTag(originalRequest.body)
                ?: getExperimentalParams()
            // An empty fallback means no experimental header is added.
            if (experimentalValue.isNotEmpty()) {
                requestBuilder.header("experimental", experimentalValue)
            }
        }

        requestBuilder.addHeader("x-fennevan-user-group-label", "User_P_B_1")

        requestBuilder.addHeader("x-fennevan-system", "Android")

        requestBuilder.addHeader("x-fennevan-installationTimestamp", CacheUtil.getFirstInstallTime())
        return chain.proceed(requestBuilder.build())
    }

    private fun getExperimentalParams() =
        RenderProtocol.stripExperimentalTags(ABTest.getABTestParams())

    /**
     * 从请求体中提取 experimental 字段的值
     * 支持 JSON、FormBody、MultipartBody
     */
    private fun extractExperimentalTag(requestBody: RequestBody?): String? {
        if (requestBody == null) return null
        
        // Any read or parse failure counts as absent, so the A/B parameters are used instead.
        val value = try {
            when (requestBody) {
                is FormBody -> extractFromForm(requestBody)
                is MultipartBody -> extractFromMultipart(requestBody)
                else -> extractFromJsonBody(requestBody)
            }
        } catch (e: Exception) {
            null
        }
        // 空白值视为未提供
        return if (value.isNullOrBlank()) null else value
    }

    private fun extractFromForm(body: FormBody): String? {
        for (index in 0 until body.size) {
            if (body.name(index) == "experimental") {
                return body.value(index)
            }
        }
        return null
    }

    private fun extractFromMultipart(body: MultipartBody): String? {
        body.parts.forEach { part ->
            val disposition = part.headers?.get("Content-Disposition") ?: ""
            // Parts are matched by their Content-Disposition name, and the first match's body is
            // read as UTF-8.
            if (disposition.contains("name=\"experimental\"")) {
                val buffer = Buffer()
                part.body.writeTo(buffer)
                return buffer.readUtf8()
            }
        }
        return null
    }

    private fun extractFromJsonBody(requestBody: RequestBody): String? {
        val contentType = requestBody.contentType()?.toString() ?: ""
        // Other bodies are read only when their content type mentions json, case-insensitively.
        if (!contentType.contains("json", ignoreCase = true)) {
            return null
        }
        val buffer = Buffer()
        requestBody.writeTo(buffer)
        val json = JSONObject(buffer.readUtf8())
        // optString returns "" for a missing key. extractExperimentalTag then turns blank values
        // into null.
        return json.optString("experimental")
    }
}
