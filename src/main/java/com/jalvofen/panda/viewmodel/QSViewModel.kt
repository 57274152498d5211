/*
 * Keeps app-wide subscription state on top of the Qonversion SDK. It queries products, saves a
 * snapshot of them in the "billingData" preferences as an offline fallback, and turns them into
 * price cards and offer details for the purchase pages. initBilling starts everything once.
 * Purchase and restore results go through applyEntitlements, which sets the Plus flag, userStatus
 * and userEntitlement and posts them on LiveEventBus. Each asynchronous call captures
 * QonversionSyncManager's session version before it starts and passes it along with its result.
 * Backend purchase info is refreshed on the IO dispatcher at start and after each successful
 * purchase.
 */
package com.jalvofen.panda.viewmodel

import android.app.Activity
import com.adjust.sdk.Adjust
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseEvent
import com.jalvofen.panda.app.manager.PurchaseInfoRefreshResult
import com.jalvofen.panda.app.manager.QonversionSyncManager
import com.jalvofen.panda.app.manager.QonversionSyncOutcome
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.vip.VipOfferPopupManager
import com.jalvofen.panda.ui.vip.VipProductInfo
import com.jalvofen.panda.ui.vip.VipShopConfig
import com.jalvofen.panda.ui.vip.VipShopRoute
import com.jalvofen.panda.ui.vip.WeekPriceTest
import com.jalvofen.panda.user.manager.UserManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QUser
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.products.QProductOfferDetails
import com.qonversion.android.sdk.dto.products.QSubscriptionPeriod
import com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback
import com.qonversion.android.sdk.listeners.QonversionProductsCallback
import com.qonversion.android.sdk.listeners.QonversionUserCallback
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 订阅（Qonversion）状态的 App 级 ViewModel：商品、权益、试用、购买与恢复，以及与后端购买信息的同步。
 *
 * Plus state comes only from entitlements Qonversion reports (or the backend purchase info); a purchase
 * or restore that reports none leaves the user unsubscribed.
 */
class QSViewModel : ViewModel() {

    val TAG = "QSViewModel"

    /**
     * Read through consumeLoginBindingNotice, which hands a notice out only once and only for its
     * own session version.
     */
    val loginBindingNotice = QSViewModelLoginBindingNotice()

    /**
     * Set on the first initBilling call and never reset, so a second call on the same instance
     * does nothing.
     */
    private var billingStarted = false

    /**
     * Resolved on every access. All billing keys used here live in this "billingData" store:
     * products, isUS, expiry, Qonversion id and experiment groups.
     */
    private val billingPreferences: MMKVGlobalPreferences
        get() = Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")

    /** 最近一次从 Qonversion 查询到的商品 */
    var availableProducts: List<QProduct> = emptyList()
        /**
         * Replaced only by a successful queryInAppPurchases and empty until then. In that state
         * isUS uses its saved value, getVipProductInfoList returns no cards and legacyPeriodMonths
         * returns 1.0.
         */
        private set

    /** 上次查询成功时保存的商品（离线兜底），均为 isFromLocal */
    val localAvailableProducts: List<ProductDisplayInfo>
        get() = try {
            // Reads the JSON that queryInAppPurchases saves from toLocalProduct. A missing key is
            // read as an empty string, and a null parse result or any exception gives an empty
            // list instead of failing.
            GsonUtils.fromJson<List<ProductDisplayInfo>>(
                billingPreferences.getString(KEY_LOCAL_PRODUCTS, "") ?: "",
                object : TypeToken<List<ProductDisplayInfo>>() {}.type
            ) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }

    /** 年包是否提供免费试用；商品查询前为 null */
    var isTrialPeriod: Boolean? = null
        /**
         * Set on each successful product query. It is true only when the annual product exists and
         * its chosen offer has a trial, false when there is no annual product, and it is also
         * saved as "isTrialPeriod".
         */
        private set

    /** 商店价格为美元的用户（按年包基础价格的币种判断；商品未查询时用上次保存的值） */
    val isUS: Boolean
        get() = availableProducts.find { it.basePlanID == BASE_PLAN_ANNUAL }
            ?.storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price?.priceCurrencyCode
            ?.let { it == "USD" }
            ?: billingPreferences.getBoolean(KEY_IS_US, false)

    /**
     * Kotlin gives the Boolean property the JVM getter name isUS, which would clash with this
     * function, so the function is renamed for the JVM. While the annual product is loaded, its
     * base-plan currency decides: "USD" gives true. Otherwise the value saved at the last query is
     * used, and false if none was saved.
     */
    @JvmName("isUSCall")
    fun isUS(): Boolean = isUS

    /** FirebaseEvent.Plus_Status_*；权益查询前为 null */
    var userStatus: String? = null
        /**
         * Written by applyEntitlements and by checkSubscriptionExpiry.
         */
        private set

    /**
     * Renamed on the JVM because the property's getter already takes the name getUserStatus.
     */
    @JvmName("userStatusCall")
    fun getUserStatus(): String? = userStatus

    /**
     * Non-null only while the billing entitlement is active. checkSubscriptionExpiry clears it
     * once the saved expiry has passed.
     */
    private var userEntitlement: UserEntitlementBean? = null

    fun getUserEntitlement(): UserEntitlementBean? = userEntitlement

    /**
     * Recomputed from availableProducts on every read, so it is empty before the first product
     * query.
     */
    val currentVipProducts: List<VipProductInfo>
        get() = getVipProductInfoList()

    /**
     * Holds zero-padded hours, minutes and seconds, starting at all zeros until
     * startMarketingCountdown runs.
     */
    private val mutableMarketingCountdown = MutableStateFlow(Triple("00", "00", "00"))
    /** 营销弹窗剩余时间（时、分、秒） */
    val marketingCountdown: StateFlow<Triple<String, String, String>> = mutableMarketingCountdown
    /**
     * Kept so that starting a new countdown cancels the loop of the previous one.
     */
    private var countdownJob: Job? = null

    /**
     * Starts billing once per process: login-event handling, the Qonversion user, products and
     * entitlements, the weekly price experiment and the backend purchase info.
     */
    fun initBilling() {
        // The flag is set before any work starts, so any later call returns here.
        if (billingStarted) return
        billingStarted = true
        LogUtils.debugInfo(TAG, "initBilling")
        viewModelScope.launch {
            // Collects user events for the lifetime of viewModelScope and gives the collector this
            // ViewModel.
            UserManager.userEventFlow.collect(QSViewModelLoginEventCollector(this@QSViewModel))
        }
        QonversionSyncManager.updateLoginProperties()
        syncThirdPartyUserId()
        // Nobody awaits this deferred. The call only makes sure a Qonversion id is saved, fetching
        // it when billingData has none.
        fetchQonversionId(CompletableDeferred())
        // The success result is ignored here. Storing products, the trial flag and the local
        // snapshot happens inside the query itself.
        queryInAppPurchases({}, { LogUtils.debugInfo(TAG, "查询商品失败：$it") })
        checkEntitlements()
        syncWeekPriceExperiment()
        // The reason string is passed on to syncRemotePurchaseInfo with the session version
        // captured now.
        refreshRemotePurchaseInfo("app_start")
    }

    fun checkEntitlements() {
        // The callback gets the session version current at call time, so it can compare it with
        // the session current when the result arrives.
        Qonversion.shared.checkEntitlements(
            QSViewModelEntitlementsCallback(QonversionSyncManager.currentSessionVersion(), this)
        )
    }

    fun queryInAppPurchases(
        onSuccess: (List<QProduct>) -> Unit,
        onError: (QonversionError) -> Unit,
    ) {
        Qonversion.shared.products(object : QonversionProductsCallback {
            override fun onSuccess(products: Map<String, QProduct>) {
                // Replaces the whole list from the map values, so a product missing from this
                // reply also disappears from availableProducts.
                availableProducts = products.values.toList()
                val annual = availableProducts.find { it.basePlanID == BASE_PLAN_ANNUAL }
                // With no annual product this is false rather than null. Example: an annual
                // product whose only offer has an intro phase but no trial gives false.
                isTrialPeriod = annual?.let { findTargetOffer(it)?.hasTrial == true } ?: false
                billingPreferences.putBoolean("isTrialPeriod", isTrialPeriod == true)
                // Uses isUS after availableProducts has been replaced, so the saved flag reflects
                // this query's annual currency.
                billingPreferences.putBoolean(KEY_IS_US, isUS)
                // Saves the snapshot that localAvailableProducts reads and that
                // convertLocalToDisplayInfoForMarketing later parses.
                billingPreferences.putString(KEY_LOCAL_PRODUCTS, GsonUtils.toJson(availableProducts.map(::toLocalProduct)))
                onSuccess.invoke(availableProducts)
            }

            override fun onError(error: QonversionError) {
                // Nothing is changed on error: the previous products, trial flag and snapshot stay
                // as they were.
                onError.invoke(error)
            }
        })
    }

    /** Products as a Result; a query error becomes a failure. */
    suspend fun awaitAvailableProducts(): Result<List<QProduct>> = suspendCancellableCoroutine { continuation ->
        queryInAppPurchases(
            { if (continuation.isActive) continuation.resume(Result.success(it)) },
            { if (continuation.isActive) continuation.resume(Result.failure(IllegalStateException(it.description))) }
        )
    }

    /**
     * The offer a paywall shows for a product: a free-trial offer first, then an intro-price offer,
     * then the plain base plan.
     */
    fun findTargetOffer(product: QProduct): QProductOfferDetails? {
        // A product without store details has no offers, and the result can then be null.
        val offers = product.storeDetails?.subscriptionOfferDetails.orEmpty()
        // Example: offers [intro-only, trial] gives the trial offer. Offers with neither a trial
        // nor an intro phase fall through to the base plan details.
        return offers.firstOrNull { it.hasTrial }
            ?: offers.firstOrNull { it.introPhase != null }
            ?: product.storeDetails?.basePlanSubscriptionOfferDetails
    }

    /** 原版购买页的月、季、年方案 */
    fun getVipProductInfoList(): List<VipProductInfo> = availableProducts.mapNotNull { product ->
        val planType = when (product.basePlanID) {
            // Only these three base plans become cards. Any other id, including the AI price plan,
            // is dropped by returning null from mapNotNull.
            BASE_PLAN_MONTH -> VipProductInfo.PlanType.MONTHLY
            BASE_PLAN_QUARTER -> VipProductInfo.PlanType.QUARTERLY
            BASE_PLAN_ANNUAL -> VipProductInfo.PlanType.ANNUAL
            else -> return@mapNotNull null
        }
        // A product without a base-plan price is dropped as well.
        val base = product.storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price ?: return@mapNotNull null
        val offer = findTargetOffer(product)
        // Null when the chosen offer has no intro phase. In that case the card prices come from
        // the base plan.
        val intro = offer?.introPhase?.price
        val period = product.subscriptionPeriod
        // Example: a 1-year period gives 12, a 3-month period gives 3, and any other unit or a
        // missing period gives 1.
        val unitMonth = when (period?.unit) {
            QSubscriptionPeriod.Unit.Year -> 12 * period.unitCount
            QSubscriptionPeriod.Unit.Month -> period.unitCount
            else -> 1
        }
        val first = intro ?: base
        val symbol = base.currencySymbol ?: ""
        // Example: a 29.99 base over a unitMonth of 3 is 9.9966…, which formatPrice truncates to
        // "9.99".
        val monthly = first.priceAmount / unitMonth
        // The total shown is the first payment (intro if present), while the card bottom always
        // shows the base price. The discount and strikethrough flags both depend only on whether
        // an intro price exists.
        VipProductInfo(
            basePlanId = product.basePlanID ?: "",
            offerId = offer?.offerId,
            planType = planType,
            unitMonth = unitMonth,
            currencySymbol = symbol,
            currencyCode = base.priceCurrencyCode,
            totalPriceAmount = first.priceAmount,
            monthlyPriceAmount = monthly,
            formattedMonthlyPrice = symbol + formatPrice(monthly),
            formattedTotalPrice = first.formattedPrice,
            formattedCardBottomPrice = base.formattedPrice,
            hasDiscount = intro != null,
            showOldPriceStrikethrough = intro != null,
            hasTrial = offer?.hasTrial == true,
        )
    }

    /** Two decimals, cut (not rounded), e.g. 46.99 / 12 gives "3.91". */
    fun formatPrice(amount: Double): String =
        BigDecimal.valueOf(amount).setScale(2, RoundingMode.DOWN).toPlainString()

    /**
     * Searches only availableProducts, so it returns null before a query or when that plan is
     * absent.
     */
    fun getAIPriceProduct(): QProduct? = availableProducts.find { it.basePlanID == BASE_PLAN_AI_PRICE }

    /** The AI price product and its monthly price text, e.g. "$19.99/Mo". */
    fun getAIPriceProductInfo(): Pair<QProduct, String>? {
        val product = getAIPriceProduct() ?: return null
        val price = product.storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price ?: return null
        // The price is truncated to two decimals, a missing currency symbol becomes "", and the
        // denominator text comes from resources.
        return product to "${price.currencySymbol ?: ""}${formatPrice(price.priceAmount)}/${StringUtils.getString(R.string.denominator_mo)}"
    }

    fun shouldShowVipMonthYearOffer(): Boolean = VipOfferPopupManager.hasAnyAvailableOffer()

    /**
     * 把本地保存的商品转换为营销弹窗要展示的 offer；本地数据里没有当前弹窗的 offer 时返回 null。
     */
    fun convertLocalToDisplayInfoForMarketing(local: ProductDisplayInfo): ProductDisplayInfo? {
        // Only the "year" and "month" popup types have a target offer. Any other type returns null
        // before anything is parsed.
        val targetOfferId = when (VipOfferPopupManager.getCurrentPopupType()) {
            "year" -> "annual-us-low-tryout"
            "month" -> "monthly-us-low-first-discount"
            else -> return null
        }
        return try {
            // storeDetailsJson was written by Gson in toLocalProduct, so it is read back here as
            // generic maps and lists.
            val details = GsonUtils.fromJson<Map<String, Any>>(local.storeDetailsJson, object : TypeToken<Map<String, Any>>() {}.type)
            // Picks the first offer whose offerId equals the target. No match returns null.
            val offer = (details["subscriptionOfferDetails"] as? List<*>)?.mapNotNull { it as? Map<*, *> }
                ?.firstOrNull { it["offerId"] == targetOfferId } ?: return null
            // The intro phase is preferred, and the basePlan entry is used when the offer has
            // none.
            val phase = (offer["introPhase"] ?: offer["basePlan"]) as? Map<*, *> ?: return null
            val price = phase["price"] as? Map<*, *> ?: return null
            local.copy(
                displayPrice = price["formattedPrice"] as? String ?: local.displayPrice,
                priceAmount = (price["priceAmountMicros"] as? Number)?.toDouble()?.div(1_000_000.0) ?: local.priceAmount,
                currencySymbol = price["currencySymbol"] as? String ?: local.currencySymbol,
                currencyCode = price["priceCurrencyCode"] as? String ?: local.currencyCode,
                offerId = targetOfferId,
                hasTrial = offer["hasTrial"] == true,
                isFromLocal = true,
            )
        } catch (e: Exception) {
            // Malformed JSON or unexpected types end here with null, the same as a missing offer.
            LogUtils.debugInfo(TAG, "解析本地商品失败：${e.message}")
            null
        }
    }

    /**
     * Every snapshot has offerId null and hasTrial false. The full store details are serialized so
     * that offers can be found later. Price fields become "" or 0.0 when the base price is
     * missing.
     */
    private fun toLocalProduct(product: QProduct): ProductDisplayInfo {
        val price = product.storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price
        return ProductDisplayInfo(
            basePlanID = product.basePlanID ?: "",
            qonversionID = product.qonversionID,
            storeID = product.storeID,
            storeDetailsJson = GsonUtils.toJson(product.storeDetails),
            subscriptionPeriodUnit = product.subscriptionPeriod?.unit?.name,
            subscriptionPeriodUnitCount = product.subscriptionPeriod?.unitCount,
            prettyPrice = product.prettyPrice,
            displayPrice = price?.formattedPrice ?: "",
            priceAmount = price?.priceAmount ?: 0.0,
            currencySymbol = price?.currencySymbol ?: "",
            currencyCode = price?.priceCurrencyCode ?: "",
            offerId = null,
            hasTrial = false,
            isFromLocal = true,
        )
    }

    /** 点击购买时把归因用的三个 ID 写入 Qonversion 用户属性 */
    fun initThreeIds() {
        val properties = mapOf(
            "firebase_pseudo_id" to Preferences.global.getString("firebase_pseudo_id", ""),
            "adjust_adid" to runCatching { Adjust.getAdid() }.getOrNull(),
            "app_user_id" to UserManager.userInfo?.userId,
        )
        // Null or empty values are not sent, so a property already set on Qonversion is left
        // unchanged.
        properties.forEach { (key, value) ->
            if (!value.isNullOrEmpty()) Qonversion.shared.setCustomUserProperty(key, value)
        }
    }

    fun setFirebasePseudoId(pseudoId: String) {
        Qonversion.shared.setCustomUserProperty("firebase_pseudo_id", pseudoId)
    }

    fun syncThirdPartyUserId() {
        val userId = UserManager.userInfo?.userId
        // Without a logged-in user id, nothing is sent.
        if (!userId.isNullOrEmpty()) Qonversion.shared.setCustomUserProperty("app_user_id", userId)
    }

    /** Completes with the Qonversion user id ("" when it cannot be had); the id is kept in billingData. */
    fun fetchQonversionId(deferred: CompletableDeferred<String>) {
        val saved = billingPreferences.getString("userQonversionId", "")
        // A saved id completes the deferred at once, so Qonversion is asked only when none is
        // saved.
        if (!saved.isNullOrEmpty()) {
            deferred.complete(saved)
            return
        }
        Qonversion.shared.userInfo(object : QonversionUserCallback {
            override fun onSuccess(user: QUser) {
                billingPreferences.putString("userQonversionId", user.qonversionId)
                deferred.complete(user.qonversionId)
            }

            override fun onError(error: QonversionError) {
                // The error path completes with an empty string and saves nothing, so the next
                // call asks Qonversion again.
                deferred.complete("")
            }
        })
    }

    /** 周售价格实验：把当前周售分组同步给 Qonversion，离开的分组解除绑定 */
    fun syncWeekPriceExperiment() {
        val preferences = billingPreferences
        // The group comes from the first plan of the current route and can be null, which is
        // checked after the detach loop.
        val groupId = WeekPriceTest.qonversionVariant(WeekPriceTest.label(VipShopRoute.currentPlans().first()))
        // Each variant other than the current group that has a non-empty "save_group_<variant>"
        // entry is detached, with its group id handed to the callback.
        listOf(WeekPriceTest.QONVERSION_VARIANT_C, WeekPriceTest.QONVERSION_VARIANT_T1, WeekPriceTest.QONVERSION_VARIANT_T2)
            .filter { it != groupId && !preferences.getString("save_group_$it", "").isNullOrEmpty() }
            .forEach {
                Qonversion.shared.detachUserFromExperiment(
                    WeekPriceTest.QONVERSION_EXPERIMENT_ID,
                    QSViewModelDetachRemoteExperimentCallback().also { callback ->
                        callback.viewModel = this
                        callback.groupId = it
                    }
                )
            }
        // The attach call is skipped when there is no group or when this group's entry is already
        // saved.
        if (groupId == null || !preferences.getString("save_group_$groupId", "").isNullOrEmpty()) return
        Qonversion.shared.attachUserToExperiment(
            WeekPriceTest.QONVERSION_EXPERIMENT_ID,
            groupId,
            QSViewModelSetRemoteExperimentCallback().also {
                it.viewModel = this
                it.groupId = groupId
                it.preferences = preferences
                // The callback is given the preferences, this key and the experiment id as the
                // value.
                it.key = "save_group_$groupId"
                it.value = WeekPriceTest.QONVERSION_EXPERIMENT_ID
            }
        )
    }

    /** 新售卖页购买：按 basePlanId 找商品（优先用调用方给的商品） */
    fun purchase(
        activity: Activity,
        basePlanId: String,
        offerId: String?,
        unitMonth: Int,
        actualPrice: Double,
        currencyCode: String,
        onSuccess: (Map<String, QEntitlement>) -> Unit,
        onError: (userCanceled: Boolean, error: String) -> Unit,
        product: QProduct? = null,
    ) {
        // The caller's product takes priority. Otherwise the lookup uses availableProducts, which
        // is empty before any query.
        val target = product ?: availableProducts.find { it.basePlanID == basePlanId }
        if (target == null) {
            // A missing product is reported as not canceled by the user.
            onError(false, "product $basePlanId not found")
            return
        }
        purchase(activity, target, offerId, unitMonth, actualPrice, currencyCode, onSuccess) {
            // Only the PurchaseCanceled code counts as a user cancellation. Every other error
            // passes false with its description.
            onError(it.code == com.qonversion.android.sdk.dto.QonversionErrorCode.PurchaseCanceled, it.description)
        }
    }

    fun purchase(
        activity: Activity,
        product: QProduct,
        offerId: String?,
        month: Int,
        actualPrice: Double,
        currencyCode: String,
        onSuccess: (Map<String, QEntitlement>) -> Unit,
        onError: (QonversionError) -> Unit,
    ) {
        LogUtils.debugInfo(TAG, "购买 ${product.basePlanID} offer:$offerId month:$month price:$actualPrice $currencyCode")
        // Captured before the purchase flow opens, so the result is recorded under the session the
        // purchase started in.
        val sessionVersion = QonversionSyncManager.currentSessionVersion()
        Qonversion.shared.purchase(activity, product, offerId, object : QonversionEntitlementsCallback {
            override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                // Entitlements are applied first, so the Plus flag and status are already updated
                // when the caller's onSuccess runs.
                applyEntitlements(entitlements, sessionVersion)
                // Only an offer-based purchase is recorded with the popup manager. A base-plan
                // purchase has a null offerId and is not recorded.
                if (offerId != null) VipOfferPopupManager.recordOfferPurchased(offerId)
                refreshRemotePurchaseInfo("purchase_success")
                onSuccess.invoke(entitlements)
            }

            override fun onError(error: QonversionError) {
                LogUtils.debugInfo(TAG, "购买失败：$error")
                onError.invoke(error)
            }
        })
    }

    /** 恢复购买；回调拿到 Qonversion 返回的全部权益 */
    fun restorePurchase(
        onSuccess: (Map<String, QEntitlement>) -> Unit,
        onError: (QonversionError) -> Unit,
    ) {
        // Captured before the restore starts, as in purchase.
        val sessionVersion = QonversionSyncManager.currentSessionVersion()
        Qonversion.shared.restore(object : QonversionEntitlementsCallback {
            override fun onSuccess(entitlements: Map<String, QEntitlement>) {
                applyEntitlements(entitlements, sessionVersion)
                onSuccess.invoke(entitlements)
            }

            override fun onError(error: QonversionError) {
                onError.invoke(error)
            }
        })
    }

    fun restore() {
        // Runs the restore with no success handling and only logs errors.
        restorePurchase({}, { LogUtils.debugInfo(TAG, "恢复购买失败：$it") })
    }

    /**
     * Applies what Qonversion reports: the Plus flag, status and plan follow the billing
     * entitlement, and the expiry is saved for checkSubscriptionExpiry.
     */
    fun applyEntitlements(entitlements: Map<String, QEntitlement>, sessionVersion: Long) {
        // The raw entitlements are recorded with their session version before any local state
        // changes.
        QonversionSyncManager.rememberEntitlements(entitlements, sessionVersion)
        // The plain billing entitlement is checked first, then the same id with a "_us" suffix.
        val entitlement = entitlements[ENTITLEMENT_ID] ?: entitlements["${ENTITLEMENT_ID}_us"]
        val active = entitlement?.takeIf { it.isActive }
        CacheUtil.setIsPlusUser(active != null)
        // Example: an entitlement that exists but is inactive gives Expired, and neither key
        // present gives Unsubscribed.
        userStatus = when {
            active != null -> FirebaseEvent.Plus_Status_Subscribed
            entitlement != null -> FirebaseEvent.Plus_Status_Expired
            else -> FirebaseEvent.Plus_Status_Unsubscribed
        }
        // Zero when nothing is active, which checkSubscriptionExpiry treats as having nothing to
        // expire.
        billingPreferences.putLong(KEY_EXPIRATION, active?.expirationDate?.time ?: 0L)
        userEntitlement = active?.let {
            UserEntitlementBean(
                month = VipShopConfig.entitlementPeriodMonths(it.productId) ?: legacyPeriodMonths(it.productId),
                trialStartDate = formatDate(it.trialStartDate),
                expirationDate = formatDate(it.expirationDate),
                userExpirationDate = formatDate(it.expirationDate),
            )
        }
        // Both events are posted on every call, active or not, so listeners always get the latest
        // state.
        LiveEventBus.get("vip_buy_status", Boolean::class.java).post(CacheUtil.isPlusUser())
        LiveEventBus.get("vip_trial_status", Boolean::class.java).post(active?.trialStartDate != null)
    }

    /** On a failed entitlement query the saved expiry decides: once passed, Plus ends. */
    fun checkSubscriptionExpiry() {
        val expiration = billingPreferences.getLong(KEY_EXPIRATION, 0L)
        // The range 1..now skips 0 (nothing saved) and any future time. Example: a saved expiry
        // one second in the past ends Plus here.
        if (expiration in 1..System.currentTimeMillis()) {
            // Resetting to 0 means this branch runs only once per saved expiry.
            billingPreferences.putLong(KEY_EXPIRATION, 0L)
            CacheUtil.setIsPlusUser(false)
            userStatus = FirebaseEvent.Plus_Status_Expired
            userEntitlement = null
            LiveEventBus.get("vip_buy_status", Boolean::class.java).post(CacheUtil.isPlusUser())
        }
    }

    fun refreshRemotePurchaseInfo(reason: String) {
        // Captured on the calling thread before switching to the IO dispatcher.
        val sessionVersion = QonversionSyncManager.currentSessionVersion()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                syncRemotePurchaseInfo(reason, sessionVersion)
            } catch (e: Exception) {
                // Cancellation is rethrown so that viewModelScope can cancel normally. Any other
                // failure is only logged.
                if (e is kotlinx.coroutines.CancellationException) throw e
                LogUtils.debugInfo(TAG, "同步购买信息失败：${e.message}")
            }
        }
    }

    internal suspend fun syncGoogleEntitlement(
        refreshed: PurchaseInfoRefreshResult?,
        reason: String,
        sessionVersion: Long,
        blockUi: Boolean = false,
        purchaseCheck: Boolean = false,
    ): QonversionSyncOutcome? {
        // A null refresh result returns null without calling the sync manager, and blockUi is
        // passed on as userInitiated.
        return QonversionSyncManager.syncIfNeeded(
            refreshed ?: return null, reason, sessionVersion, userInitiated = blockUi, purchaseCheck = purchaseCheck,
        ) { awaitQonversionId() }
    }

    fun consumeLoginBindingNotice(version: Long): QSViewModelLoginBindingNotice.Notice? =
        loginBindingNotice.consume(version)

    /** 每秒刷新营销倒计时，直到弹窗失效 */
    fun startMarketingCountdown() {
        // Cancels any earlier loop so that only one countdown writes to the flow.
        countdownJob?.cancel()
        countdownJob = viewModelScope.launch {
            do {
                // Example: 3725000 ms gives 3725 s, shown as "01", "02", "05".
                val seconds = VipOfferPopupManager.getRemainingTimeMillis() / 1000
                mutableMarketingCountdown.value = Triple(
                    "%02d".format(seconds / 3600), "%02d".format(seconds / 60 % 60), "%02d".format(seconds % 60)
                )
                // The loop checks this tick's seconds after the delay, so it stops one second
                // after showing zero or less.
                delay(1000)
            } while (seconds > 0)
        }
    }

    /**
     * Matches by Qonversion id or store id. Example: 1 week gives 0.25, 7 days give about 0.233,
     * and no match or no period gives 1.0.
     */
    private fun legacyPeriodMonths(productId: String): Double =
        availableProducts.find { it.qonversionID == productId || it.storeID == productId }?.subscriptionPeriod?.let {
            when (it.unit) {
                QSubscriptionPeriod.Unit.Year -> 12.0 * it.unitCount
                QSubscriptionPeriod.Unit.Month -> it.unitCount.toDouble()
                QSubscriptionPeriod.Unit.Week -> 0.25 * it.unitCount
                QSubscriptionPeriod.Unit.Day -> it.unitCount / 30.0
            }
        } ?: 1.0

    private fun formatDate(date: Date?): String =
        date?.let { SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(it) } ?: ""

    companion object {
        /**
         * applyEntitlements also accepts this id with a "_us" suffix.
         */
        const val ENTITLEMENT_ID = "fennevan_billing"
        const val BASE_PLAN_MONTH = "8000005"
        const val BASE_PLAN_QUARTER = "8000006"
        const val BASE_PLAN_ANNUAL = "8000018"
        /** 价格对比区左侧的 AI 价格商品 */
        const val BASE_PLAN_AI_PRICE = "8000019"
        private const val KEY_LOCAL_PRODUCTS = "local_available_products"
        private const val KEY_IS_US = "isUS"
        private const val KEY_EXPIRATION = "qonversion_expiration"
    }
}
