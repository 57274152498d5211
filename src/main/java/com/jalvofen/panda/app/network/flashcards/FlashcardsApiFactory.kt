/*
 * Builds the flashcards Retrofit service over a caller-supplied OkHttpClient and base URL, parsing
 * JSON bodies with a default Gson; each call builds a new Retrofit instance.
 */
package com.jalvofen.panda.app.network.flashcards

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FlashcardsApiFactory {
    fun create(baseUrl: String, client: OkHttpClient): FlashcardsApiService {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
            .create(FlashcardsApiService::class.java)
    }
}
