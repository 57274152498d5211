package com.jalvofen.panda.app.speech

import com.google.gson.Gson
import com.jalvofen.panda.config.FirebaseConfigManager

/**
 * Speech settings from remote config ([KEY], a JSON object). Missing or unreadable config gives
 * empty values.
 */
class SpeechRemoteConfigManager private constructor() {

    data class SpeechRemoteConfig(
        val speechFirebaseAppId: String = "",
        val speechApiKey: String = "",
    )

    /** Read on each access, so a remote config update is seen by the next voice session. */
    val value: SpeechRemoteConfig
        get() = runCatching {
            Gson().fromJson(FirebaseConfigManager.getString(KEY), SpeechRemoteConfig::class.java)
        }.getOrNull() ?: SpeechRemoteConfig()

    companion object {
        const val KEY = "speech_config"
        private val shared by lazy { SpeechRemoteConfigManager() }

        @JvmStatic
        fun getInstance(): SpeechRemoteConfigManager = shared
    }
}
