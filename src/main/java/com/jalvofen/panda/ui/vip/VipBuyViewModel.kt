/*
 * Drives a subscription purchase screen: it loads a product catalog either through qsViewModel's
 * in-app query or, for the shop route, through Qonversion, tracks the chosen plan, runs purchase
 * and restore, and reports each stage through LiveData. The catalog moves from Loading to Ready or
 * Failed, and a Ready shop catalog also fills shopProducts and productPairMap and picks a plan,
 * which purchase then reads. mutablePurchasing blocks a second purchase or restore until a
 * callback clears it. purchaseOutcome holds a one-shot string that the UI clears with
 * consumePurchaseOutcome.
 */
package com.jalvofen.panda.ui.vip

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.analytics.AdjustLogger
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.analytics.SNAnalytics
import com.jalvofen.panda.app.AppStatusManager
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.user.manager.UserManager
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.listeners.QonversionProductsCallback
import kotlinx.coroutines.launch

class VipBuyViewModel : BaseViewModel() {

    /**
     * Failed.playStoreError is true only in loadProducts, when the error description contains
     * "Play Store" ignoring case; every shop failure passes false.
     */
    sealed interface Catalog {
        data object Loading : Catalog
        data class Ready(val products: List<VipProductInfo>) : Catalog
        data class Failed(val playStoreError: Boolean) : Catalog
    }

    private val mutableCatalog = MutableLiveData<Catalog>()
    val catalog: LiveData<Catalog> = mutableCatalog
    /**
     * Set true when purchase or restore starts and back to false in their callbacks; while it is
     * true, purchase, restore and the account-change reload do nothing.
     */
    internal val mutablePurchasing = MutableLiveData(false)
    val purchasing: LiveData<Boolean> = mutablePurchasing

    /**
     * Null means nothing is pending; otherwise it holds one of "purchased", "dismissed", "failed",
     * "restored" or "restore_empty".
     */
    private val mutablePurchaseOutcome = MutableLiveData<String?>()
    val purchaseOutcome: LiveData<String?> = mutablePurchaseOutcome
    /**
     * Keyed by basePlanId and filled only when a shop load maps every plan; purchase hands the
     * matching entry to qsViewModel.purchase.
     */
    private var shopProducts: Map<String, QProduct> = emptyMap()
    private var usingShopCatalog = false
    /**
     * Each loadShopProducts call increments this, and its callbacks compare it with the value they
     * captured. If request 1 is still in flight when an account change starts request 2, a late
     * reply to request 1 sees 2 and is dropped.
     */
    private var shopRequestVersion = 0
    /**
     * Ensures at most one collector of userEventFlow is launched for this ViewModel.
     */
    private var observingShopAccount = false

    /** basePlanId -> (totalPriceAmount, currencyCode) */
    private val productPairMap = LinkedHashMap<String, Pair<Double, String>>()

    // —— 当前选中方案 & 子计划状态 ——
    var selectedInfo: VipProductInfo? = null
        private set
    var selectedPlanType: VipProductInfo.PlanType? = null
        private set
    var unitMonth: Int? = null
        private set
    private var isWeekPlan: Boolean = false

    var currentProducts: List<VipProductInfo> = emptyList()
        private set

    fun getProductPair(baseId: String?): Pair<Double, String>? =
        productPairMap[baseId]

    /**
     * Replaces the list and rebuilds the price map; if two infos share a basePlanId, the later one
     * wins.
     */
    fun setProducts(infos: List<VipProductInfo>) {
        currentProducts = infos
        productPairMap.clear()
        infos.forEach { productPairMap[it.basePlanId] = it.totalPriceAmount to it.currencyCode }
    }

    fun selectPlan(planType: VipProductInfo.PlanType, info: VipProductInfo?, isWeekPlan: Boolean = false) {
        selectedPlanType = planType
        selectedInfo = info
        unitMonth = info?.unitMonth
        // The week flag is true if either the caller or the info says so.
        this.isWeekPlan = isWeekPlan || (info?.isWeekPlan == true)
    }

    fun loadProducts() {
        // Both loaders share mutableCatalog, so a shop load that is in flight also blocks this
        // call.
        if (mutableCatalog.value == Catalog.Loading) return
        if (AppStatusManager.getAppStatus() == 0) {
            qsViewModel.initBilling()
        }
        mutableCatalog.value = Catalog.Loading
        qsViewModel.queryInAppPurchases(
            { _ -> mutableCatalog.value = Catalog.Ready(qsViewModel.getVipProductInfoList()) },
            { err ->
                mutableCatalog.value = Catalog.Failed(err.description.contains("Play Store", true))
                FirebaseLogger.logEvent("Google_Play_Query_Fail", mapOf("error" to err.description))
            }
        )
    }

    fun loadShopProducts(force: Boolean = false) {
        if (!force && mutableCatalog.value == Catalog.Loading) return
        usingShopCatalog = true
        val requestVersion = ++shopRequestVersion
        val plans = VipShopRoute.currentPlans()
        // With selectedInfo cleared, purchase returns early until the new catalog sets a
        // selection, so no purchase runs against the previous products.
        shopProducts = emptyMap()
        selectedInfo = null
        mutableCatalog.value = Catalog.Loading
        // Fails without contacting Qonversion, and before the account observer below is started;
        // the version has already been bumped, so replies to older requests are ignored.
        if (!VipShopConfig.isConfigured(plans)) {
            mutableCatalog.value = Catalog.Failed(playStoreError = false)
            return
        }

        try {
            Qonversion.shared.products(object : QonversionProductsCallback {
                override fun onError(error: QonversionError) {
                    if (shopRequestVersion == requestVersion) {
                        mutableCatalog.value = Catalog.Failed(playStoreError = false)
                    }
                }

                override fun onSuccess(products: Map<String, QProduct>) {
                    if (shopRequestVersion != requestVersion) return
                    val mapped = plans.mapNotNull { plan ->
                        products[plan.productId]?.let { VipShopCatalog.display(plan, it) }
                    }
                    // All or nothing: with 3 plans and only 2 mapped, because a productId is
                    // absent or display returns null, the whole catalog fails.
                    if (mapped.size != plans.size) {
                        mutableCatalog.value = Catalog.Failed(playStoreError = false)
                        return
                    }
                    // getValue cannot throw here, because equal sizes mean every plan's productId
                    // was found.
                    shopProducts = plans.associate { plan ->
                        plan.basePlanId to products.getValue(plan.productId)
                    }
                    setProducts(mapped)
                    // Keeps the plan type chosen before the reload if it is still offered;
                    // otherwise it takes the first plan.
                    val target = mapped.firstOrNull { it.planType == selectedPlanType } ?: mapped.first()
                    selectPlan(target.planType, target)
                    mutableCatalog.value = Catalog.Ready(mapped)
                }
            })
        } catch (_: Exception) {
            // Covers exceptions thrown while starting the request; the observer below is still
            // started afterwards.
            mutableCatalog.value = Catalog.Failed(playStoreError = false)
        }

        if (!observingShopAccount) {
            observingShopAccount = true
            // 账号变化时重新拉取商店商品（购买进行中除外）
            viewModelScope.launch {
                UserManager.userEventFlow.collect {
                    // An account event that arrives during a purchase is dropped, not deferred;
                    // force lets the reload replace a load that is still in flight.
                    if (mutablePurchasing.value != true) {
                        loadShopProducts(force = true)
                    }
                }
            }
        }
    }

    /**
     * 购买按钮流程。
     */
    fun purchase(activity: Activity, from: String) {
        // A purchase needs no purchase running and a selected plan. For the shop catalog it also
        // needs a Ready state with a product for that plan, and it needs a non-null unitMonth.
        if (mutablePurchasing.value == true) return
        val info = selectedInfo ?: return
        if (usingShopCatalog &&
            (mutableCatalog.value !is Catalog.Ready || shopProducts[info.basePlanId] == null)
        ) return
        val unitMonth = unitMonth ?: return
        // Set before calling qsViewModel, so repeated taps are ignored until the success or
        // failure callback runs.
        mutablePurchasing.value = true

        qsViewModel.initThreeIds()
        AppOpenAdHotStartHandler.setSkipNextShow("开启了购买")
        FirebaseLogger.logEvent("IAP_Purchasing", mapOf("productID" to info.basePlanId))
        AdjustLogger.logEvent("lbxbmt")

        // If the plan has no price entry, the purchase gets 0.0 and an empty currency code.
        val productPair = getProductPair(info.basePlanId)
        qsViewModel.purchase(
            activity,
            info.basePlanId,
            info.offerId,
            unitMonth,
            productPair?.first ?: 0.0,
            productPair?.second ?: "",
            { _ ->
                if (!info.hasTrial) {
                    // Pay_Success events are logged only for plans without a trial;
                    // Subscribe_Success below is logged for every success.
                    AdjustLogger.logEvent("jmex2g")
                    FirebaseLogger.logEvent("Google_Play_Pay_Success", buildProductParams(info, from))
                }
                FirebaseLogger.logEvent("Google_Play_Subscribe_Success", buildProductParams(info, from))
                SNAnalytics.logEvent("Pay_Success", "pawekm")
                AdjustLogger.logEvent("tnru7j")
                mutablePurchasing.value = false
                mutablePurchaseOutcome.value = "purchased"
            },
            { userCanceled, error ->
                mutablePurchasing.value = false
                // userCanceled separates a dismissal from a real failure, but both are logged as
                // Google_Play_Pay_Fail with the error attached.
                mutablePurchaseOutcome.value = if (userCanceled) "dismissed" else "failed"
                FirebaseLogger.logEvent("Google_Play_Pay_Fail", buildProductParams(info, from) + ("error" to error))
            },
            shopProducts[info.basePlanId]
        )
        // Logged once qsViewModel.purchase returns, whatever the callbacks later report.
        FirebaseLogger.logEvent("Plus_Benefits_Page_Upgrade_Click", buildUpgradeClickParams(info, from))
    }

    fun consumePurchaseOutcome() {
        // LiveData replays its last value to new observers, so clearing it stops an outcome from
        // being handled twice.
        mutablePurchaseOutcome.value = null
    }

    fun restoreShopPurchases() {
        // A Ready catalog from either loader is enough for a restore.
        if (mutablePurchasing.value == true || mutableCatalog.value !is Catalog.Ready) return
        mutablePurchasing.value = true
        qsViewModel.restorePurchase(
            { entitlements ->
                mutablePurchasing.value = false
                // Only an active "fennevan_billing" entitlement counts as a restored purchase.
                val hasPlus = entitlements["fennevan_billing"]?.isActive == true
                mutablePurchaseOutcome.value = if (hasPlus) "restored" else "restore_empty"
            },
            {
                mutablePurchasing.value = false
                mutablePurchaseOutcome.value = "failed"
            }
        )
    }

    // —— 埋点参数构造 ——

    fun buildProductAnalyticsParams(
        productInfo: VipProductInfo,
        from: String,
        extra: Map<String, Any> = emptyMap(),
    ): Map<String, Any> = buildMap {
        putAll(buildProductParams(productInfo, from))
        put("productID", productInfo.basePlanId)
        put("channel", productInfo.channel.name)
        put("planType", productInfo.planType.name)
        put("priceId", productInfo.priceId ?: "")
        put("hasTrial", productInfo.hasTrial)
        put("hasDiscount", productInfo.hasDiscount)
        put("currencyCode", productInfo.currencyCode)
        put("totalPriceAmount", productInfo.totalPriceAmount)
        // extra is added last, so its keys, such as isLogin, override any earlier entry with the
        // same name.
        putAll(extra)
    }

    fun buildUpgradeClickParams(productInfo: VipProductInfo, from: String): Map<String, Any> {
        val isLogin = UserManager.getUserInfo()?.isValidUser == true
        return buildProductAnalyticsParams(productInfo, from, mapOf("isLogin" to if (isLogin) "logged" else "unlogged"))
    }

    private fun buildProductParams(productInfo: VipProductInfo, from: String): Map<String, String> =
        buildPlanParams(
            productInfo.basePlanId,
            productInfo.offerId,
            from,
            productInfo,
            productInfo.unitMonth,
            productInfo.isWeekPlan
        )

    /**
     * Reads the current selection state instead of a given product, so planId follows selectPlan's
     * week flag and unitMonth.
     */
    fun buildProjectParams(baseId: String?, offerId: String?, from: String): Map<String, String> =
        buildPlanParams(baseId, offerId, from, selectedInfo, unitMonth, isWeekPlan)

    private fun buildPlanParams(
        baseId: String?,
        offerId: String?,
        from: String,
        planInfo: VipProductInfo?,
        planUnitMonth: Int?,
        isWeekPlan: Boolean,
    ): Map<String, String> = mapOf(
        "baseId" to (baseId ?: ""),
        "offerId" to (offerId ?: ""),
        "planId" to when {
            // Checks run in order: week, then unitMonth 3, then 1, then trial. A 12-month plan
            // with a trial gives "12monthFreeTrial", and without a trial it gives "12month".
            isWeekPlan -> "1week"
            planUnitMonth == 3 -> "3month"
            planUnitMonth == 1 -> "1month"
            planInfo?.hasTrial == true -> "12monthFreeTrial"
            else -> "12month"
        },
        "from" to from,
    )
}
