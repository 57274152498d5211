package com.jalvofen.panda.app.network

import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.data.model.bean.PurchaseInfoRequest
import com.jalvofen.panda.data.model.bean.PurchaseInfoV2
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The purchase-info server at AppUrlConfig.PURCHASE_INFO_API_URL: the backend's view of the
 * user's purchases, and cancelling or reactivating a web (SP) subscription by its id.
 */
interface PurchaseInfoApiService {
    @POST("solveNowServer/purch/purchaseInfo/v2.0")
    suspend fun purchaseInfo(@Body request: PurchaseInfoRequest): ApiResponse<PurchaseInfoV2>

    @POST("solveNowServer/sp/cancelSubscription/v1.0")
    suspend fun spCancelSubscription(@Body body: Map<String, String>): ApiResponse<Any?>

    @POST("solveNowServer/sp/reactivateSubscription/v1.0")
    suspend fun spReactivateSubscription(@Body body: Map<String, String>): ApiResponse<Any?>
}
