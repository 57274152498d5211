/*
 * Declares a Retrofit GET that fetches a speech-to-text token, sending the key in an x-api-key
 * header.
 */
package com.jalvofen.panda.app.speech.api

import com.jalvofen.panda.app.speech.model.SpeechToken
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header

interface SpeechApiService {
    @GET("api/v1/stt-token")
    suspend fun getSpeechToken(@Header("x-api-key") apiKey: String): Response<SpeechToken>
}
