/*
 * Chooses which discounted subscription product a VIP marketing popup shows and drives its
 * purchase, publishing progress through purchaseState. getProductsForDisplay derives a target
 * offer id and base plan from the current popup type, matching first against the live Qonversion
 * product list and falling back to locally stored products. The screen must call
 * saveCurrentProduct before startPurchase, which otherwise reports ProductNotFound. startPurchase
 * then resolves the live QProduct, querying again when it is missing, and hands it to
 * purchaseProduct. The purchase callbacks set Success or Error and send analytics events whose
 * parameters come from buildReportMap.
 */
package com.jalvofen.panda.ui.vip

import android.app.Activity
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.util.VipOfferHelper
import com.jalvofen.panda.viewmodel.ProductDisplayInfo
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.QonversionErrorCode
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.products.QProductOfferDetails
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The chosen product is kept here between saveCurrentProduct and startPurchase, and purchaseState,
 * being a StateFlow, replays its latest value to observers that start collecting late.
 */
class VipMonthYearOfferViewModel : BaseViewModel() {

    private val TAG = "VipOfferHelper"

    /**
     * Starts at Idle and is written only by this class, while observers read the read-only
     * purchaseState view.
     */
    private val _purchaseState = MutableStateFlow<PurchaseState>(PurchaseState.Idle)
    val purchaseState: StateFlow<PurchaseState> = _purchaseState.asStateFlow()

    /**
     * Null until saveCurrentProduct runs. startPurchase copies it into a local first, so a later
     * save does not change a purchase already launched.
     */
    private var currentDisplayProduct: ProductDisplayInfo? = null

    /**
     * 获取营销弹窗的商品显示信息。
     * 优先从 Qonversion 实时数据读取，其次从本地存储读取。
     */
    fun getProductsForDisplay(): List<ProductDisplayInfo> {
        // Both checks must pass. Otherwise the method returns an empty list without looking at any
        // product list.
        val isOfferActive = VipOfferPopupManager.isOfferActive()
        val isEligibleUser = VipOfferHelper.isEligibleUser()
        if (!isOfferActive || !isEligibleUser) {
            LogUtils.debugInfo(TAG, "不在营销活动期间或用户不符合条件，返回空列表")
            return emptyList()
        }

        val popupType = VipOfferPopupManager.getCurrentPopupType()
        // Only the two popup types map to an offer id. Any other value returns an empty list
        // early.
        val targetOfferId = when (popupType) {
            "year" -> "annual-us-low-tryout"
            "month" -> "monthly-us-low-first-discount"
            else -> {
                LogUtils.debugInfo(TAG, "未知的弹窗类型：$popupType，返回空列表")
                return emptyList()
            }
        }

        // 优先级1: 从 Qonversion 实时数据读取
        val availableProducts = qsViewModel.availableProducts
        // An empty live list, or one that yields no match, falls through to the local store
        // instead of returning.
        if (availableProducts.isNotEmpty()) {
            val productsFromApi = mutableListOf<ProductDisplayInfo>()

            for (product in availableProducts) {
                // Products without store subscription offer details are skipped.
                val subscriptionDetails = product.storeDetails?.subscriptionOfferDetails ?: continue

                val hasMatchingOffer = subscriptionDetails.any { it.offerId == targetOfferId }
                if (!hasMatchingOffer) continue

                // The offer id alone is not enough: the base plan must also be the one paired with
                // the popup type. A product carrying the target offer on another base plan is
                // skipped.
                val basePlanMatches = when (popupType) {
                    "year" -> product.basePlanID == "8000018"
                    "month" -> product.basePlanID == "8000005"
                    else -> false
                }
                if (!basePlanMatches) continue

                // The first offer with the target id supplies the prices shown, and each matching
                // product yields exactly one entry.
                val offerDetails = product.storeDetails?.subscriptionOfferDetails?.firstOrNull { it.offerId == targetOfferId }
                if (offerDetails != null) {
                    productsFromApi.add(buildDisplayInfo(product, offerDetails))
                }
            }

            if (productsFromApi.isNotEmpty()) {
                LogUtils.debugInfo(TAG, "从实时数据获取到${productsFromApi.size}个营销优惠商品")
                return productsFromApi
            }
        }

        // 优先级2: 从本地存储读取
        val localProducts = qsViewModel.localAvailableProducts
        if (localProducts.isNotEmpty()) {
            val productsFromLocal = mutableListOf<ProductDisplayInfo>()

            for (localProduct in localProducts) {
                val hasMatchingOffer = try {
                    // The stored details are parsed from JSON into a generic map, so offers are
                    // read as maps by key rather than as typed objects.
                    val detailsList = GsonUtils.fromJson<Map<String, Any>>(
                        localProduct.storeDetailsJson,
                        object : TypeToken<Map<String, Any>>() {}.type
                    )
                    val offers = detailsList?.get("subscriptionOfferDetails") as? List<*>
                    // An offer entry that is not a map throws a ClassCastException. The catch
                    // below turns that, like any exception while parsing, into no match.
                    offers?.any { (it as Map<*, *>)["offerId"] as? String == targetOfferId } == true
                } catch (_: Exception) {
                    false
                }
                if (!hasMatchingOffer) continue

                val basePlanMatches = when (popupType) {
                    "year" -> localProduct.basePlanID == "8000018"
                    "month" -> localProduct.basePlanID == "8000005"
                    else -> false
                }
                if (!basePlanMatches) continue

                // 将本地商品信息转换为 ProductDisplayInfo
                val displayInfo = qsViewModel.convertLocalToDisplayInfoForMarketing(localProduct)
                // The converted entry is checked again: a null result, or one carrying another
                // offer id, is dropped.
                if (displayInfo != null && displayInfo.offerId == targetOfferId) {
                    productsFromLocal.add(displayInfo)
                }
            }

            if (productsFromLocal.isNotEmpty()) {
                LogUtils.debugInfo(TAG, "从本地数据获取到${productsFromLocal.size}个营销优惠商品")
                return productsFromLocal
            }
        }

        // 没有找到营销优惠商品，返回空列表
        LogUtils.debugInfo(TAG, "未找到营销优惠商品，返回空列表")
        return emptyList()
    }

    /**
     * 保存当前商品数据，供购买流程使用。
     */
    fun saveCurrentProduct(product: ProductDisplayInfo) {
        // Overwrites any earlier choice. Nothing in this class clears it after a purchase.
        currentDisplayProduct = product
    }

    fun startPurchase(activity: Activity, from: String) {
        val displayProduct = currentDisplayProduct
        // Without a saved product, no coroutine starts and the state goes straight to
        // ProductNotFound.
        if (displayProduct == null) {
            _purchaseState.value = PurchaseState.ProductNotFound
            return
        }
        viewModelScope.launch {
            _purchaseState.value = PurchaseState.startPurchase
            // 优先从实时数据查找商品
            val qProduct = findAvailableProduct(displayProduct)
            if (qProduct != null) {
                purchaseProduct(activity, qProduct, displayProduct, from)
                return@launch
            }

            // 如果实时数据没有，查询商品
            _purchaseState.value = PurchaseState.Loading
            // The fresh list is matched with the same base-plan and offer-id rule. Every path ends
            // in purchaseProduct, ProductNotFound or Error.
            qsViewModel.queryInAppPurchases(
                onSuccess = { products ->
                    val matchedProduct = findMatchingProduct(displayProduct, products)
                    if (matchedProduct != null) {
                        purchaseProduct(activity, matchedProduct, displayProduct, from)
                    } else {
                        _purchaseState.value = PurchaseState.ProductNotFound
                        LogUtils.debugInfo(TAG, "重新查询后仍未找到匹配的产品")
                    }
                },
                onError = { e ->
                    _purchaseState.value = PurchaseState.Error(
                        e.code,
                        e.description ?: "查询产品失败"
                    )
                    LogUtils.debugInfo(TAG, "查询产品失败：${e.description}")
                }
            )

        }
    }

    fun purchaseProduct(activity: Activity, qProduct: QProduct, displayProduct: ProductDisplayInfo, from: String) {
        qsViewModel.initThreeIds()
        // Asks the hot-start app-open ad handler to skip its next show, passing a reason string,
        // before the purchase call is made.
        AppOpenAdHotStartHandler.setSkipNextShow("开启了购买")

        val basePlanID = qProduct.basePlanID
        val offerId = displayProduct.offerId
        // Period unit "Year" gives 12 months, and every other unit, including null, gives 1. For
        // example, an annual trial offer passes 12 and a monthly offer passes 1.
        val actualMonth = if (displayProduct.subscriptionPeriodUnit == "Year") 12 else 1
        // Price and currency come from the display info, meaning the offer price chosen in
        // buildDisplayInfo, not from the QProduct.
        val actualPrice = displayProduct.priceAmount
        val currencyCode = displayProduct.currencyCode
        val hasTrial = displayProduct.hasTrial

        // Reports the attempt with the live product's base plan id, or an empty string when that
        // id is null.
        FirebaseLogger.logEvent(
            "IAP_Purchasing",
            mapOf("productID" to (basePlanID ?: ""))
        )

        AdjustLogger.logEvent("lbxbmt")

        // Ids and hasTrial are captured in locals before the call, so the callbacks report the
        // same values that started the purchase.
        qsViewModel.purchase(
            activity = activity,
            product = qProduct,
            offerId = offerId,
            month = actualMonth,
            actualPrice = actualPrice,
            currencyCode = currencyCode,
            onSuccess = {
                onPurchaseSucceeded(basePlanID, offerId, from, hasTrial, it)
            },
            onError = {
                onPurchaseFailed(basePlanID, offerId, from, it)
            }
        )
    }

    fun findAvailableProduct(displayProduct: ProductDisplayInfo): QProduct? {
        val availableProducts = qsViewModel.availableProducts
        return findMatchingProduct(displayProduct, availableProducts)
    }

    /**
     * Requires an exact base plan id and any subscription offer with the display offer id. Returns
     * the first such product, or null for an empty list or when no product qualifies.
     */
    fun findMatchingProduct(displayProduct: ProductDisplayInfo, productList: List<QProduct>): QProduct? {
        return productList.find { product ->
            product.basePlanID == displayProduct.basePlanID &&
                    product.storeDetails?.subscriptionOfferDetails?.any { offer ->
                        offer.offerId == displayProduct.offerId
                    } == true
        }
    }

    private fun onPurchaseSucceeded(
        baseId: String?,
        offerId: String?,
        from: String,
        hasTrial: Boolean,
        entitlements: Map<String, Any>
    ) {
        // The report map is built once and shared by the Success state and every success event
        // below.
        val reportMap = buildReportMap(baseId, offerId, from)
        _purchaseState.value = PurchaseState.Success(hasTrial, reportMap)

        // 先上报特定埋点
        if (!hasTrial) {
            // 支付成功 - 非试用购买时上报
            AdjustLogger.logEvent("jmex2g")
            FirebaseLogger.logEvent(
                "Google_Play_Pay_Success",
                reportMap
            )
        }
        FirebaseLogger.logEvent(
            "Google_Play_Subscribe_Success",
            reportMap
        )
        SNAnalytics.logEvent( "Pay_Success","pawekm",)
        AdjustLogger.logEvent("tnru7j")
        LogUtils.debugInfo(TAG, "购买成功")
    }

    private fun onPurchaseFailed(
        baseId: String?,
        offerId: String?,
        from: String,
        e: QonversionError
    ) {
        // Error is set for every failure, cancellation included, so observers always leave the
        // in-progress state. A null description falls back to a fixed message.
        _purchaseState.value = PurchaseState.Error(
            e.code,
            e.description ?: "购买失败"
        )
        // 如果是用户取消，不上报埋点
        if (e.code != QonversionErrorCode.PurchaseCanceled) {
            // apply returns the same mutable map from buildReportMap with the error code and text
            // added.
            val reportMap = buildReportMap(baseId, offerId, from).apply {
                put("errorCode", e.code.toString())
                put("errorMsg", e.description ?: "")
            }
            FirebaseLogger.logEvent("Google_Play_Pay_Fail", reportMap)
        }
        LogUtils.debugInfo(TAG, "购买失败：${e.description}")
    }

    fun buildDisplayInfo(
        product: QProduct,
        offerDetails: QProductOfferDetails
    ): ProductDisplayInfo {
        // The price source falls through three levels: the offer's intro phase, then its base
        // plan, then the product's base-plan offer. For example, an offer without an intro phase
        // shows its base plan price. If all three are null, priceAmount becomes 0.0 and both
        // currency strings are empty.
        val priceInfo = offerDetails.introPhase?.price
            ?: offerDetails.basePlan?.price
            ?: product.storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price

        // displayPrice falls back to the product's pretty price and then to an empty string. The
        // trailing positional false fills the parameter that follows hasTrial.
        return ProductDisplayInfo(
            basePlanID = product.basePlanID ?: "",
            qonversionID = product.qonversionID,
            storeID = product.storeID,
            storeDetailsJson = GsonUtils.toJson(product.storeDetails),
            subscriptionPeriodUnit = product.subscriptionPeriod?.unit?.name,
            subscriptionPeriodUnitCount = product.subscriptionPeriod?.unitCount,
            prettyPrice = product.prettyPrice,
            displayPrice = priceInfo?.formattedPrice ?: product.prettyPrice ?: "",
            priceAmount = priceInfo?.priceAmount ?: 0.0,
            currencySymbol = priceInfo?.currencySymbol ?: "",
            currencyCode = priceInfo?.priceCurrencyCode ?: "",
            offerId = offerDetails.offerId,
            hasTrial = offerDetails.hasTrial,
            false
        )
    }

    fun buildReportMap(
        baseId: String?,
        offerId: String?,
        from: String
    ): MutableMap<String, String> {
        // planId follows the popup type at report time, not the purchased product: "month" gives
        // the monthly label, and any other value gives the annual trial label.
        val actualPlanId = if (VipOfferPopupManager.getCurrentPopupType() == "month") "1month_marketing" else "12month_marketing_trial"

        // Null ids become empty strings, so every map has the same four keys.
        return mutableMapOf<String, String>().apply {
            put("baseId", baseId ?: "")
            put("offerId", offerId ?: "")
            put("planId", actualPlanId)
            put("from", from)
        }
    }

    /**
     * States published through purchaseState. Success carries hasTrial and the report map, and
     * Error carries a Qonversion error code, declared nullable, plus a message.
     */
    sealed class PurchaseState {
        object Idle : PurchaseState()
        object Loading : PurchaseState()
        object ProductNotFound : PurchaseState()
        object startPurchase : PurchaseState()
        data class Success(
            val hasTrial: Boolean,
            val reportMap: Map<String, String>
        ) : PurchaseState()
        data class Error(
            val errorCode: QonversionErrorCode?,
            val errorMsg: String
        ) : PurchaseState()
    }
}
