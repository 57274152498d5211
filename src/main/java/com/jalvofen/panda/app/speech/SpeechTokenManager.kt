package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.speech.api.SpeechApiService
import com.jalvofen.panda.app.util.AppUrlConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Fetches the speech service token from `GET api/v1/stt-token` and keeps it for
 * [TOKEN_LIFETIME_MS]; callers get the cached token until it is within [REFRESH_MARGIN_MS] of
 * expiring, or until [clearCache].
 */
class SpeechTokenManager private constructor() {
    private val mutex = Mutex()
    private var token: String? = null
    private var region: String? = null
    private var expiresAt = 0L

    private val api: SpeechApiService by lazy {
        Retrofit.Builder()
            .baseUrl(AppUrlConfig.BASE_API_URL.trimEnd('/') + "/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(SpeechApiService::class.java)
    }

    val speechApiKey: String
        get() = SpeechRemoteConfigManager.getInstance().value.speechApiKey

    /** True when no token is cached or the cached one expires within the margin. */
    val isTokenExpiringSoon: Boolean
        get() = token == null || System.currentTimeMillis() >= expiresAt - REFRESH_MARGIN_MS

    /**
     * (token, region, error): token and region on success, else both null and an error message.
     */
    suspend fun getToken(): Triple<String?, String?, String?> = mutex.withLock {
        if (!isTokenExpiringSoon) return@withLock Triple(token, region, null)
        try {
            val response = withContext(Dispatchers.IO) { api.getSpeechToken(speechApiKey) }
            val body = response.body()
            if (!response.isSuccessful || body?.token.isNullOrEmpty() || body?.region.isNullOrEmpty()) {
                Triple(null, null, "Speech token request failed: HTTP ${response.code()}")
            } else {
                token = body!!.token
                region = body.region
                expiresAt = System.currentTimeMillis() + TOKEN_LIFETIME_MS
                Triple(token, region, null)
            }
        } catch (e: Exception) {
            LogUtils.debugInfo(TAG, "获取语音令牌失败: ${e.message}")
            Triple(null, null, e.message)
        }
    }

    /** (token, region), or null when no token could be had. */
    suspend fun getSpeechToken(): Pair<String, String>? {
        val (token, region, _) = getToken()
        return if (token != null && region != null) Pair(token, region) else null
    }

    fun clearCache() {
        token = null
        region = null
        expiresAt = 0L
    }

    companion object {
        private const val TAG = "SpeechTokenManager"
        /** Speech service tokens are valid for ten minutes; one is kept for nine. */
        const val TOKEN_LIFETIME_MS = 9 * 60 * 1000L
        const val REFRESH_MARGIN_MS = 60 * 1000L
        private val shared by lazy { SpeechTokenManager() }

        @JvmStatic
        fun getInstance(): SpeechTokenManager = shared
    }
}
