package com.jalvofen.panda.app.network

import com.jalvofen.panda.app.util.AppUrlConfig

/**
 * The app API at [AppUrlConfig.BASE_API_URL], built on first use through [NetworkApi].
 */
@get:JvmName("apiServiceValue")
val apiService: ApiService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetworkApi.INSTANCE.getApi(ApiService::class.java, AppUrlConfig.BASE_API_URL)
}

/** Function form of [apiService]. */
fun getApiService(): ApiService = apiService

/** The coins endpoints are part of [ApiService]; same instance. */
val entryApiService: ApiService get() = apiService

/** Property form of [getPurchaseInfoApiService]. */
val purchaseInfoApiService: PurchaseInfoApiService get() = getPurchaseInfoApiService()

/** Property form of [getQonversionSyncApi]. */
val qonversionSyncApi: QonversionSyncApi get() = getQonversionSyncApi()
