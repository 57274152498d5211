/*
 * Retrofit endpoints for QR login: one exchanges a scanned code id with device data and an id
 * token, the other reports that login succeeded.
 */
package com.jalvofen.panda.ui.login.qr

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface QrLoginApi {

    /**
     * The leading slash makes Retrofit resolve the path from the host root, ignoring any path in
     * the base URL.
     */
    @POST("/solveNowServer/login/qrData/v1.0")
    @FormUrlEncoded
    suspend fun exchange(
        @Field("deviceId") deviceId: String,
        @Field("appVersion") appVersion: String,
        @Field("idToken") idToken: String,
        @Field("qrCodeId") qrCodeId: String
    ): QrLoginReply

    @POST("/solveNowServer/login/success/v1.0")
    @FormUrlEncoded
    suspend fun acknowledge(@Field("qrCodeId") qrCodeId: String): QrLoginReply
}
