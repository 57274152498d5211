/*
 * Exposes one process-wide flashcards service, built on first access from the configured
 * flashcards URL and the shared business OkHttpClient.
 */
@file:JvmName("FlashcardsApiServiceKt")

package com.jalvofen.panda.app.network.flashcards

import com.jalvofen.panda.app.network.AppBusinessNetwork
import com.jalvofen.panda.app.util.AppUrlConfig
import okhttp3.OkHttpClient

fun getFlashcardsApiService(): FlashcardsApiService = flashcardsApiLazy.value

/**
 * SYNCHRONIZED means concurrent first callers still build the service only once, and later calls
 * return the cached instance.
 */
private val flashcardsApiLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { createFlashcardsApiService() }

private fun createFlashcardsApiService(): FlashcardsApiService {
    val baseUrl = AppUrlConfig.FLASHCARDS_API_URL
    val client = getBusinessClient()
    return FlashcardsApiFactory.create(baseUrl, client)
}

private fun getBusinessClient(): OkHttpClient = AppBusinessNetwork.client
