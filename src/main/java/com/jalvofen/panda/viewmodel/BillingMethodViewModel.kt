/*
 * Connects to the billing service, reads owned purchases and product prices, launches purchase
 * flows, and reports each purchase to the app server before it is acknowledged or consumed.
 * initBilling must run before any other method, because every one of them uses the lateinit
 * billingClient. Each setup finish re-queries in-app and subscription purchases, and so does a
 * return to the foreground or a login with a non-empty user name while the client is ready. New
 * and queried in-app purchases both end in handlePurchase, which calls buyDiamonds and then
 * acknowledges or consumes. Subscriptions go to purchVerify instead, which updates the cached plus
 * flag and pushes the result to Flutter.
 */
package com.jalvofen.panda.viewmodel

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.libbaseimpl.ext.requestNoCheck
import com.jalvofen.libbaseimpl.ext.toMutableMap
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.ad.FlutterSetupCallback
import com.jalvofen.panda.app.appViewModel
import com.jalvofen.panda.app.manager.FlutterMethodChannelManager
import com.jalvofen.panda.app.manager.UserLoginObserver
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.BuyDiamondsResultBean
import com.jalvofen.panda.data.model.bean.SubscriptionInfo
import com.jalvofen.panda.data.model.bean.UserInfo
import com.jalvofen.panda.data.model.bean.UserPurch
import com.jalvofen.panda.ui.manager.DialogManager
import kotlin.reflect.full.memberProperties
import org.json.JSONObject

class BillingMethodViewModel : BaseViewModel() {
    lateinit var billingClient: BillingClient
    /**
     * Counts every disconnect, including those after the limit; a reconnect is scheduled only
     * while the count is below 100.
     */
    var tries: Int = 0
    /**
     * Counts failed buyDiamonds calls across all purchases handled by this instance, so one
     * purchase's failures reduce the retries left for the next one.
     */
    var tryBuyCount: Int = 0

    /**
     * Holds this view model so that purchase updates from the billing flow reach handlePurchase.
     */
    private val purchasesUpdatedListener = BillingListener(this)


    fun initBilling() {
        Log.w("BillingMethodViewModel", "initBilling")
        // The listener has to be set on the builder, since purchase results from launchBillingFlow
        // only arrive through it.
        billingClient = BillingClient.newBuilder(App.instance)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        // The connection is asynchronous; the callbacks below come later, and
        // onBillingSetupFinished queries purchases without checking billingResult's response code.
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d("BillingMethodViewModel", "onBillingSetupFinished")
                queryInAppPurchases()
                querySUBSPurchases()
            }

            override fun onBillingServiceDisconnected() {
                Log.d(
                    "initBilling",
                    "Try to restart the connection on the next request to Google Play by calling the startConnection() method."
                )
                if (tries < 100) {
                    // Reconnects after 3000 ms on the main looper, passing this same listener, so
                    // a later disconnect comes back here. After the 100th disconnect, tries is 100
                    // and reconnecting stops.
                    Handler(Looper.getMainLooper()).postDelayed(ReconnectRunnable(this@BillingMethodViewModel, this), 3000)
                }
                tries++
            }
        })

        // observeForever has no lifecycle owner, so the observer stays for the life of the
        // process, and each call to initBilling adds another. The isReady check keeps queries from
        // running on a client that is not connected.
        App.moveToForegroundLiveData.observeForever { isAppForeground ->
            LogUtils.debugInfo("BillingMethodViewModel observer app change from background:$isAppForeground")
            if (isAppForeground && billingClient.isReady) {
                queryInAppPurchases()
                querySUBSPurchases()
            }
        }


        // Login events are observed the same way, with no lifecycle owner.
        LiveEventBus.get("key_user_login", UserInfo::class.java).observeForever(UserLoginObserver(this))

    }

    /**
     * Looks up details for products of one type and turns each into a map of title, id, price text
     * and numeric price. The title is cut at the first " (", so "Gems (Store)" becomes "Gems". The
     * price comes from the one-time offer or, failing that, from the first phase of the first
     * subscription offer.
     */
    fun processPurchases(
        productType: String,
        productIds: List<String>,
        callBack: (List<Map<String, Any>>) -> Unit,
    ) {

        val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()

        for (product in productIds) {
            productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product)
                    .setProductType(productType) // or ProductType.SUBS
                    .build()
            )
        }

        // Create a QueryProductDetailsParams object with the set of products.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // The BillingResult is ignored, so the callback receives whatever list the library
        // returns; an empty list gives an empty map list.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsList ->
            LogUtils.debugInfo("billing productDetailsList: $productDetailsList   productType:$productType")
            val mapList = productDetailsList.map {
                val price = it.oneTimePurchaseOfferDetails?.formattedPrice?: it.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                mutableMapOf<String, Any>(
                    "title" to it.title.split(" (").first(),
                    "id" to it.productId,
                    "price" to price.toString(),
                    "price_num" to price.toString().replace(Regex("[^\\d.]+"), "")
                        .toFloat(),
                )
            }
            callBack(mapList)
        }
    }

    /**
     * Asks the server for the user's purchases of one type, along with the common parts and the
     * subscribe A/B test string.
     */
    fun userPurchList(
        purchaseType: String,
        deviceId: String,
        callBack: (ApiResponse<List<UserPurch>>) -> Unit
    ) {
        requestNoCheck(
            {
                apiService.userPurchList(
                    addCommonParts(
                        mapOf(
                            "deviceId" to deviceId,
                            "purchaseType" to purchaseType,
                            "abTest" to ABTest.subscribeOnStr()
                        )
                    )
                )
            },
            { resp ->
                Log.d("JetpackMvvm", "apiService userPurchList result: $resp")
                // requestNoCheck hands over the raw ApiResponse. On a request error the failure is
                // only logged and the callback is not called.
                callBack(resp)
            },
            { Log.d("JetpackMvvm", "apiService userPurchList: $it") },

            )
    }

    /**
     * Each returned purchase in the PURCHASED state goes to handlePurchase without a loading
     * dialog.
     */
    fun queryInAppPurchases() {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        billingClient.queryPurchasesAsync(queryPurchaseParams, InAppPurchasesListener(this))
    }

    /**
     * The default callback does nothing, so background refreshes can call this without arguments.
     */
    fun querySUBSPurchases(
        callBack: (Boolean, SubscriptionInfo) -> Unit = { _: Boolean, _: SubscriptionInfo -> },

        ) {
        val queryPurchaseParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
            .build()
        billingClient.queryPurchasesAsync(queryPurchaseParams) { billingResult, purchasesList ->
            verifySUBSPurchases(callBack, billingResult, purchasesList)
        }
    }

    fun purchaseProduct(activity: Activity, productId: String) {

        // The analytics events are logged before the product lookup, so they fire even when no
        // flow is launched.
        FirebaseLogger.logEvent(
            "IAP_Purchasing",
            mapOf("productID" to productId)
        )
        SNAnalytics.logIAPMixEvent(3)
        AdjustLogger.logEvent("lbxbmt")

        // An id missing from the cached product lists gives an empty type string.
        val type = getProductType(productId)
        val productList: MutableList<QueryProductDetailsParams.Product> = mutableListOf()

        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(type) // or ProductType.SUBS
                .build()
        )

        // Create a QueryProductDetailsParams object with the set of products.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
            launchPurchaseFlow(activity = activity, billingResult = billingResult,
                productDetailsList = productDetailsList)
        }
    }

    private fun launchPurchaseFlow(
        activity: Activity,
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>,
    ) {

        LogUtils.debugInfo("billing billingResult:$billingResult  productDetailsList: $productDetailsList")
        // Only the first product detail is used. An empty list means no flow is launched and
        // nothing is reported.
        if (productDetailsList.size > 0) {

            val productDetailsParamsList = listOf(
                BillingFlowParams.ProductDetailsParams.newBuilder().also {
                    // Retrieve a value for "productDetails" by calling queryProductDetailsAsync()

                    it.setProductDetails(productDetailsList[0])
                    // A one-time product has no subscription offers, so no token is set; a
                    // subscription uses the token of its first offer.
                    productDetailsList[0].subscriptionOfferDetails?.let { it1 ->
                        // To get an offer token, get the ProductDetails.
                        // getSubscriptionOfferDetails() returns a list of subscription offers
                        // available for purchase. Note that subscription offers for the same product_id
                        // are part of the same ProductDetails object.
                        // To get the offerToken, choose the right offer for
                        // that product.
                        it.setOfferToken(it1[0].offerToken)
                    }
                }.build()
            )

            val billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build()

            // The response code is only logged. The purchase outcome arrives later through
            // BillingListener.
            val responseCode = billingClient.launchBillingFlow(activity, billingFlowParams)
            LogUtils.debugInfo("billing launchBillingFlow result: $responseCode")

        }
    }

    /**
     * Verifies subscriptions with the server and turns the answer into the plus flag, the Flutter
     * update and the callback.
     */
    private fun verifySUBSPurchases(callFailBack: (Boolean, SubscriptionInfo) -> Unit,
                                    billingResult: BillingResult,
                                    purchasesList: List<Purchase>,) {

        LogUtils.debugInfo("querySUBSPurchases billingResult: $billingResult")
        LogUtils.debugInfo("querySUBSPurchases purchasesList: $purchasesList")
        if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
            // 處理訂閱邏輯
            CacheUtil.user ?: return
            LogUtils.debugInfo("verifySubscription purchasesList: $purchasesList")
            // With no subscriptions the request carries only purchChannel, yet purchVerify is
            // still called and its answer still sets the plus flag.
            var requestParams = addCommonParts(mapOf("purchChannel" to "android"))
            // Only the first subscription purchase is sent.
            purchasesList.firstOrNull()?.run {
                // The receipt is the purchase's original JSON plus type "subs" and the
                // acknowledged and autoRenewing flags, written as 1 or 0.
                val receiptMap = JSONObject(originalJson).toMutableMap()
                receiptMap["type"] = "subs"
                receiptMap["acknowledged"] = if (isAcknowledged) 1 else 0
                receiptMap["autoRenewing"] = if (isAutoRenewing) 1 else 0

                requestParams = addCommonParts(mapOf("receipt" to receiptMap, "purchChannel" to "android"))
            }

            LogUtils.debugInfo("verifySubscription parameters: $requestParams")
            request(
                {
                    apiService.purchVerify(
                        requestParams,
                    )
                },
                { subInfo: SubscriptionInfo ->
                    LogUtils.debugInfo("verifySubscription info: $subInfo")
                    // The user counts as plus exactly when the server reports the subscription as
                    // not expired.
                    val isValidSub = !subInfo.isExpired
                    CacheUtil.setIsPlusUser(isValidSub)
                    FlutterMethodChannelManager.callFlutterMethod(
                        "updateIsPlus",
                        mapOf("isPlus" to isValidSub)
                    )
                    FlutterMethodChannelManager.callFlutterMethod(
                        "updateSubscriptionInfo",
                        mapOf("subscriptionInfo" to SubscriptionInfo::class.java.kotlin.memberProperties.associateBy { it.name }
                            .keys
                            .associateWith {
                                // Reflection builds a map from each SubscriptionInfo property name
                                // to its value on subInfo. Looking the name up again in a
                                // name-keyed map yields the same property, so the result equals
                                // name to value.
                                SubscriptionInfo::class.java.kotlin.memberProperties.associateBy { it.name }[it]?.get(
                                    subInfo
                                )
                            })
                    )
                    // The callback is called with true only after the cache and both Flutter calls
                    // are updated.
                    callFailBack(true, subInfo)

                },
                { errMassage ->
                    Log.e("verifySubscription", "Failed to verify subscription: $errMassage")
                    // On failure the callback gets false and an empty SubscriptionInfo, and the
                    // cached plus flag is left as it was.
                    callFailBack(false, SubscriptionInfo())
                },
            )
        }else{
            // A non-OK query result is only logged, and the callback is not called.
            Log.e("querySUBSPurch ases", "Failed to verify subscription: $billingResult")
        }

    }

    /**
     * Sends a purchase to the server and, when it answers with status 200, finishes it with the
     * billing client. showDialog is true only for purchases coming from the purchase flow.
     */
    private fun handlePurchase(showDialog: Boolean, skuType: String, purchase: Purchase) {
        LogUtils.debugInfo("duPurchase params:  productType:$skuType,   purchase:$purchase")
        if (showDialog) {
            DialogManager.showDialog()
        }

        buyDiamonds(skuType, purchase , callBack = { data, productId ->
            DialogManager.hideDialog()
            if (200 == data.statusCode) {
                        // Posts the status and message on a channel named after the product id
                        // taken from the receipt.
                        LiveEventBus.get("PurchaseProduct:$productId", Pair::class.java)
                            .post(Pair(data.statusCode, data.message))
                // The branch follows the purchaseType the server returns, not the skuType passed
                // in.
                when (data.data.purchaseType) {
                    "subs" -> {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            // Acknowledging only unacknowledged purchases keeps repeated queries
                            // from acknowledging the same purchase again.
                            if (!purchase.isAcknowledged) {
                                LogUtils.debugInfo("confirmPurchase result ok , purchase:$purchase")
                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                billingClient.acknowledgePurchase(
                                    acknowledgePurchaseParams.build(),
                                    AcknowledgeListener(this),
                                )
                            }
                        }
                    }

                    "inapp" -> {
                        // 非订阅
                        //確認商品
                        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                        // Consuming the purchase lets the same one-time product be bought again.
                        billingClient.consumeAsync(consumeParams, FlutterSetupCallback(purchase))
                    }
                }

                FirebaseLogger.logEvent(
                    "Store_Recharge_Success",
                    mapOf("trigger" to "Recharge",
                        "count" to data.data.gems)
                )
                SNAnalytics.logEvent("Pay_Success", "pawekm")
                SNAnalytics.logIAPMixEvent(6)
                AdjustLogger.logEvent("tnru7j") // ADJUST 付款成功
                // An extra conversion event is logged only when the user has coins mode open.
                if (CacheUtil.isUserHasOpenCoinsMode()) {
                    FirebaseLogger.logEvent(
                        "Free_Coins_Convert",
                        mapOf("ipa" to data.data.price)
                    )
                }
            }
        }, callFailBack = {

            if (tryBuyCount < 3) {
                // Retries the same purchase after 1000 ms without a dialog. Tracing from 0,
                // failures at counts 0, 1 and 2 each schedule a retry, and a failure at 3 gives
                // up, so there are at most four calls.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed(RetryPurchaseRunnable(this, skuType, purchase), 1000)
            } else {
                DialogManager.hideDialog()
                // After the last attempt, the error code and message are posted to billing_result.
                LiveEventBus.get("billing_result", Pair::class.java).post(Pair(it.errCode, it.message))
            }
            tryBuyCount++
        }

        )
    }

    /**
     * Builds the order from the purchase and posts it to the buyDiamonds endpoint. When
     * appViewModel has no user info, neither callback is called.
     */
    fun buyDiamonds(productType: String, purchase: Purchase, callBack: (ApiResponse<BuyDiamondsResultBean>, productId: String) -> Unit, callFailBack: (AppException)->Unit){
        appViewModel.userInfo.value?.let { userInfo ->
            val receiptMap = JSONObject(purchase.originalJson).toMutableMap()
            receiptMap["type"] = productType
            receiptMap["acknowledged"] = if (purchase.isAcknowledged) 1 else 0
            receiptMap["autoRenewing"] = if (purchase.isAutoRenewing) 1 else 0

            // The userID is sent as deviceId, receipt is left empty, and the purchase JSON with
            // its added flags goes in orderInfo.
            val paramMap =
                mapOf(
                    "deviceId" to userInfo.userID,
                    "receipt" to "",
                    "orderInfo" to receiptMap,
                    "purchChannel" to "android"
                )
            LogUtils.debugInfo("buyDiamonds params: $paramMap")
            requestNoCheck(
                { apiService.buyDiamonds(paramMap) },
                { resp ->
                    Log.d("JetpackMvvm", "buyDiamonds result: $resp")
                    // The product id is read from the receipt JSON. If that key is missing,
                    // toString gives "null".
                    callBack(resp, receiptMap["productId"].toString())
                }, { errMassage ->
                    callFailBack(errMassage)
                    Log.d("JetpackMvvm", "buyDiamonds: $errMassage")
                },


            )
        }
    }

    companion object {


        /**
         * Re-queries purchases for a non-null user with a non-empty name, and only while the
         * client is ready.
         */
        fun onUserChanged(viewModel: BillingMethodViewModel, it: UserInfo?) {
            it ?: return
            LogUtils.debugInfo("BillingMethodViewModel observer user change :${it.userName}")
            if (it.userName.isNotEmpty()) {
                viewModel.run {
                    if (billingClient.isReady) {
                        queryInAppPurchases()
                        querySUBSPurchases()
                    }
                }
            }
        }

        /**
         * Reconnects on the main looper with the original listener, so the retry counting in
         * onBillingServiceDisconnected still applies.
         */
        private class ReconnectRunnable(
            val billingMethodViewModel: BillingMethodViewModel,
            val listener: BillingClientStateListener,
        ) : Runnable {

            override fun run() {
                billingMethodViewModel.run {
                    billingClient.startConnection(listener)
                }
            }

        }

        fun getProductType(productId: String): String {
            // Map addition lets the in-app entry win when an id appears in both cached lists.
            val productList = CacheUtil.getSubsProducts() + CacheUtil.getInAppProducts()
            productList[productId]?.run {
                return productType
            }
            return ""
        }


        private class InAppPurchasesListener(val viewModel: BillingMethodViewModel) : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchasesList: MutableList<Purchase>,
            ) {

                // A non-OK response is ignored without logging.
                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode) {
                    // Process the result.
                    if (purchasesList.isNotEmpty()) {
                        for (purchase in purchasesList) {
                            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                LogUtils.debugInfo("inApp result ok purchase:$purchase")
                                viewModel.handlePurchase(false, BillingClient.ProductType.INAPP, purchase)
                            }
                        }
                    }
                }
            }


        }

        /**
         * Posts every acknowledgement result to billing_result. On OK or ITEM_ALREADY_OWNED it
         * re-verifies subscriptions so the plus flag catches up.
         */
        private class AcknowledgeListener(val billingMethodViewModel: BillingMethodViewModel) :  AcknowledgePurchaseResponseListener {
            override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                LiveEventBus.get("billing_result", Pair::class.java).post(Pair(responseCode, billingResult.debugMessage))
                if (BillingClient.BillingResponseCode.OK == billingResult.responseCode || BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.responseCode){

                    billingMethodViewModel.querySUBSPurchases()

                }
            }
        }

        /**
         * Runs the retry that handlePurchase schedules, without showing the dialog again.
         */
        private class RetryPurchaseRunnable(val billingMethodViewModel: BillingMethodViewModel, val skuType :String,
                                            val purchase: Purchase) : Runnable {
            override fun run() {
                billingMethodViewModel.handlePurchase(false, skuType, purchase )
            }
        }

        private class BillingListener(val viewModel: BillingMethodViewModel) : PurchasesUpdatedListener {

            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
                // 将从代码的这部分接收支付结果，在这里你可以获取我们之前购买的商品对象之中
                LogUtils.debugInfo("duPurchasesUpdated billingResult: $billingResult purchases: $purchases")
                // Only OK results are handled. Only the first purchase is used, and its type comes
                // from its first product id, which is an empty string when that id is missing from
                // the cache.
                if ((BillingClient.BillingResponseCode.OK == billingResult.responseCode)) {
                    purchases?.firstOrNull()?.run{
                            viewModel.handlePurchase(true, getProductType(products[0]), this )

                    }
                }
            }

        }
    }

}
