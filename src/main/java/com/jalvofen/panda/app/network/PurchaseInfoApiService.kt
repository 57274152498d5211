package com.jalvofen.panda.app.network

import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.data.model.bean.PurchaseInfoRequest
import com.jalvofen.panda.data.model.bean.PurchaseInfoV2
import com.jalvofen.panda.ui.vip.SpCheckoutVerifyResponse
import com.jalvofen.panda.ui.vip.SpProduct
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * The purchase-info server at AppUrlConfig.PURCHASE_INFO_API_URL: the backend's view of the
 * user's purchases, the web (SP) checkout plans and the check of a paid checkout session, and
 * cancelling or reactivating a web subscription by its id.
 */
interface PurchaseInfoApiService {
    @POST("solveNowServer/purch/purchaseInfo/v2.0")
    suspend fun purchaseInfo(@Body request: PurchaseInfoRequest): ApiResponse<PurchaseInfoV2>

    @GET("solveNowServer/sp/products/v1.0")
    suspend fun spProducts(): ApiResponse<List<SpProduct>>

    @POST("solveNowServer/sp/checkout/verify/v1.0")
    suspend fun spCheckoutVerify(@Body body: Map<String, String>): ApiResponse<SpCheckoutVerifyResponse>

    @POST("solveNowServer/sp/cancelSubscription/v1.0")
    suspend fun spCancelSubscription(@Body body: Map<String, String>): ApiResponse<Any?>

    @POST("solveNowServer/sp/reactivateSubscription/v1.0")
    suspend fun spReactivateSubscription(@Body body: Map<String, String>): ApiResponse<Any?>
}
