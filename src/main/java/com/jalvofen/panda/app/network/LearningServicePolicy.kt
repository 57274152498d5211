/*
 * Classifies learning-service URLs and picks the extra headers for each. Three kinds match: any
 * URL on the flashcards origin, a cloud-function URL whose path starts with the environment's note
 * prefix and continues past it, and the solveNowServer path on the solving origin. headers tests
 * in that order, so a flashcards URL never gets the note or generic headers, and any other URL
 * gets an empty map.
 */
package com.jalvofen.panda.app.network

import com.jalvofen.panda.app.network.flashcards.FlashcardsHeaders
import java.util.UUID
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

internal class LearningServicePolicy(
    solvingBase: String,
    cardsBase: String,
    private val noteEnv: String
) {
    private val solvingUrl = solvingBase.toHttpUrl()
    private val cardsUrl = cardsBase.toHttpUrl()
    private val cloudUrl = "https://cloud-functions.example/".toHttpUrl()
    /**
     * noteEnv "test" selects the test prefix, and any other value selects the production prefix.
     */
    private val notePathPrefix = if (noteEnv == "test") "/aiNoteTest-" else "/aiNote-"

    /**
     * && binds before ||, so the path check applies only to the solving origin. For example,
     * /solveNowServer/x matches, while /solveNowServerX does not.
     */
    fun matches(url: HttpUrl) = flashcards(url) || isNoteUrl(url) || isSameOrigin(url, solvingUrl) &&
        (url.encodedPath == "/solveNowServer" || url.encodedPath.startsWith("/solveNowServer/"))

    fun flashcards(url: HttpUrl) = isSameOrigin(url, cardsUrl)

    fun headers(url: HttpUrl, uid: String, version: String, language: String): Map<String, String> =
        if (flashcards(url)) FlashcardsHeaders.common(version, language)
        else if (isNoteUrl(url)) mapOf(
            "fennevan-note-platform" to "Android",
            "fennevan-note-env" to noteEnv
        )
        else if (matches(url)) mapOf(
            "x-fennevan-app-version" to version,
            "x-fennevan-device-id" to uid,
            "x-fennevan-language" to language,
            "x-fennevan-platform" to "android",
            "x-fennevan-user-group-label" to "User_P_B_1",
            "x-fennevan-user-global-label" to "User_G_1",
            "x-fennevan-request-id" to UUID.randomUUID().toString(),
            "x-fennevan-request-time" to System.currentTimeMillis().toString()
        ) else emptyMap()

    private fun isSameOrigin(url: HttpUrl, other: HttpUrl) =
        url.scheme == other.scheme &&
            url.host == other.host &&
            url.port == other.port

    private fun isNoteUrl(url: HttpUrl) =
        isSameOrigin(url, cloudUrl) &&
            url.encodedPath.startsWith(notePathPrefix) &&
            url.encodedPath.length > notePathPrefix.length
}
