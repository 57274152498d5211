/*
 * Declares a suspend POST that carries a QonversionSyncRequest body and a caller-supplied
 * Authorization header; the leading slash makes the path resolve from the host root, dropping any
 * path in the base URL.
 */
package com.jalvofen.panda.app.network

import com.jalvofen.libbaseimpl.network.response.ApiResponse
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QonversionSyncApi {
    @POST("/solveNowServer/v1.0/purch/qonversion/sync")
    suspend fun sync(
        @Header("Authorization") authorization: String,
        @Body request: QonversionSyncRequest
    ): ApiResponse<QonversionSyncResponse>
}
