/*
 * Fetches a token and region from the SpeechTokenManager singleton and passes them, with the
 * callback, to configure. If no token comes back, or an exception is thrown, the callback instead
 * gets false and a message.
 */
package com.jalvofen.panda.app.speech

import com.jalvofen.libbase.util.LogUtils

private suspend fun SpeechRecognitionManager.configureWithAutoToken(callback: (success: Boolean, errorMessage: String?) -> Unit) {
    try {
        val tokenInfo = SpeechTokenManager.getInstance().getSpeechToken()
        if (tokenInfo != null) {
            val (token, region) = tokenInfo
            configure(token, region, callback)
        } else {
            callback(false, "Failed to get speech token")
        }
    } catch (e: Exception) {
        LogUtils.debugInfo("SpeechRecognitionManager", "自动配置失败: ${e.message}")
        callback(false, e.message)
    }
}
