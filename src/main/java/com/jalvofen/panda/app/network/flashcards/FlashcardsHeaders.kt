/*
 * Holds the header names and values for flashcards requests, plus helpers that build the common
 * headers, bearer value and time zone id.
 */
package com.jalvofen.panda.app.network.flashcards

import java.util.TimeZone

object FlashcardsHeaders {
    const val AUTHORIZATION = "Authorization"
    const val ACCEPT_LANGUAGE = "Accept-Language"
    const val PLATFORM = "fennevan-platform"
    const val APP_VERSION = "appVersion"
    const val TIMEZONE = "Fennevan-Timezone"

    const val PLATFORM_ANDROID = "android"

    fun common(
        appVersion: String,
        language: String,
    ): Map<String, String> = buildMap {
        put(PLATFORM, PLATFORM_ANDROID)
        // A blank app version or language is left out rather than sent as an empty header, while
        // the platform header is always present; for example, common("", "en") yields only the
        // platform and Accept-Language entries.
        if (appVersion.isNotBlank()) {
            put(APP_VERSION, appVersion)
        }
        if (language.isNotBlank()) {
            put(ACCEPT_LANGUAGE, language)
        }
    }

    /**
     * Prefixes the raw token, so bearer("t") gives "Bearer t".
     */
    fun bearer(idToken: String): String = "Bearer $idToken"

    /**
     * Reads the device's default time zone on every call, so a change takes effect on the next
     * request.
     */
    fun timezoneId(): String = TimeZone.getDefault().id
}
