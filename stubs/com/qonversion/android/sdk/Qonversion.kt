// Stand-in for the Qonversion SDK entry point (io.qonversion.android.sdk:sdk is not served here).
// Billing is not rebuilt: it lists a fixed store catalogue with prices in the currency of the device's
// country (as the store prices for the account's country; US dollars where none is known), reports no
// entitlement, and a purchase never completes (it fails with BillingUnavailable). Only tests may grant
// entitlements, through paidForTest.
package com.qonversion.android.sdk

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import androidx.annotation.VisibleForTesting
import com.qonversion.android.sdk.dto.QUser
import com.qonversion.android.sdk.dto.QonversionError
import com.qonversion.android.sdk.dto.QonversionErrorCode
import com.qonversion.android.sdk.dto.entitlements.QEntitlement
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.products.QProductOfferDetails
import com.qonversion.android.sdk.dto.products.QProductPrice
import com.qonversion.android.sdk.dto.products.QProductPricingPhase
import com.qonversion.android.sdk.dto.products.QProductStoreDetails
import com.qonversion.android.sdk.dto.products.QSubscriptionPeriod
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import java.util.UUID

class Qonversion private constructor() {

    private val userProperties = mutableMapOf<String, String>()
    private val experimentGroups = mutableMapOf<String, String>()
    private val user = QUser("QON_" + UUID.randomUUID().toString().replace("-", ""))

    /** Entitlements a test grants; null (the only state outside tests) means nothing is paid. */
    @VisibleForTesting
    var paidForTest: Map<String, QEntitlement>? = null

    fun products(callback: com.qonversion.android.sdk.listeners.QonversionProductsCallback) {
        callback.onSuccess(catalogue.associateBy { it.qonversionID })
    }

    fun checkEntitlements(callback: com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback) {
        callback.onSuccess(paidForTest ?: emptyMap())
    }

    fun restore(callback: com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback) {
        callback.onSuccess(paidForTest ?: emptyMap())
    }

    /** The store purchase flow cannot run here, so the purchase ends unpaid unless a test granted it. */
    fun purchase(
        activity: Activity,
        product: QProduct,
        offerId: String?,
        callback: com.qonversion.android.sdk.listeners.QonversionEntitlementsCallback,
    ) {
        val paid = paidForTest
        if (paid != null) {
            callback.onSuccess(paid)
        } else {
            callback.onError(QonversionError(QonversionErrorCode.BillingUnavailable, "Billing is not available on this device"))
        }
    }

    fun userInfo(callback: com.qonversion.android.sdk.listeners.QonversionUserCallback) {
        callback.onSuccess(user)
    }

    fun setCustomUserProperty(key: String, value: String) {
        userProperties[key] = value
    }

    fun attachUserToExperiment(
        experimentId: String,
        groupId: String,
        callback: com.qonversion.android.sdk.listeners.QonversionExperimentAttachCallback,
    ) {
        experimentGroups[experimentId] = groupId
        callback.onSuccess()
    }

    fun detachUserFromExperiment(
        experimentId: String,
        callback: com.qonversion.android.sdk.listeners.QonversionExperimentAttachCallback,
    ) {
        experimentGroups.remove(experimentId)
        callback.onSuccess()
    }

    companion object {
        val shared: Qonversion by lazy { Qonversion() }

        val sharedInstance: Qonversion get() = shared

        @JvmName("sharedInstanceCall")
        fun getSharedInstance(): Qonversion = shared

        /** The device's country: the SIM's, else the network's, else the locale's. */
        private fun deviceCountry(): String {
            val app = runCatching { Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context? }.getOrNull()
            val telephony = app?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
                .firstOrNull { !it.isNullOrBlank() }.orEmpty().uppercase(Locale.ROOT)
        }

        /** The same amounts in every currency, formatted as the device's locale shows that currency. */
        private fun price(micros: Long): QProductPrice {
            val currency = runCatching { Currency.getInstance(Locale("", deviceCountry())) }.getOrNull() ?: Currency.getInstance("USD")
            val format = NumberFormat.getCurrencyInstance(Locale.getDefault()).apply { this.currency = currency }
            return QProductPrice(micros, currency.currencyCode, format.format(micros / 1_000_000.0))
        }

        private fun phase(micros: Long, unit: QSubscriptionPeriod.Unit, count: Int = 1, cycles: Int = 0) =
            QProductPricingPhase(price(micros), QSubscriptionPeriod(count, unit), cycles)

        private fun product(
            id: String,
            basePlanId: String,
            unit: QSubscriptionPeriod.Unit,
            count: Int,
            micros: Long,
            offers: Map<String, QProductPricingPhase>,
        ): QProduct {
            val base = phase(micros, unit, count)
            val basePlan = QProductOfferDetails(basePlanId, null, listOf(base))
            val offerDetails = offers.map { (offerId, first) -> QProductOfferDetails(basePlanId, offerId, listOf(first, base)) }
            return QProduct(id, id, basePlanId, QProductStoreDetails(id, offerDetails + basePlan, basePlan))
        }

        /** The store's subscription catalogue: product, base plan, period, price and offers (priced on each read). */
        private val catalogue: List<QProduct> get() = run {
            val week = QSubscriptionPeriod.Unit.Week
            val month = QSubscriptionPeriod.Unit.Month
            val year = QSubscriptionPeriod.Unit.Year
            listOf(
                product("fennevan_plus_monthly", "8000005", month, 1, 9_990_000L,
                    mapOf("monthly-us-low-first-discount" to phase(4_990_000L, month, cycles = 1))),
                product("fennevan_plus_quarterly", "8000006", month, 3, 24_990_000L, emptyMap()),
                product("fennevan_plus_annual", "8000018", year, 1, 46_990_000L,
                    mapOf("annual-us-low-tryout" to phase(0L, QSubscriptionPeriod.Unit.Day, 3, 1))),
                product("fennevan_plus_week_premium_us", "8000021", week, 1, 6_990_000L,
                    mapOf(
                        "week-discount" to phase(2_990_000L, week, cycles = 1),
                        "week-student-discount" to phase(1_990_000L, week, cycles = 1),
                    )),
                product("fennevan_plus_week_2026_12_11", "8000025", week, 1, 7_990_000L,
                    mapOf("week-first-discount" to phase(2_990_000L, week, cycles = 1))),
                product("fennevan_plus_monthly_premium_us", "8000022", month, 1, 19_990_000L,
                    mapOf("monthly-discount" to phase(9_990_000L, month, cycles = 1))),
                product("fennevan_plus_annual_premium_us", "8000024", year, 1, 59_990_000L, emptyMap()),
            )
        }
    }
}
