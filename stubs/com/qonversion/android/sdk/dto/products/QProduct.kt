// Stand-in for the Qonversion SDK's product types (the SDK is not served). Field names follow what the
// app reads and what it serialises with Gson (storeDetails is written out and parsed back by name).
package com.qonversion.android.sdk.dto.products

import java.util.Currency

data class QSubscriptionPeriod(
    val unitCount: Int,
    val unit: Unit,
) {
    enum class Unit { Day, Week, Month, Year }
}

data class QProductPrice(
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val formattedPrice: String,
) {
    val priceAmount: Double = priceAmountMicros / 1_000_000.0
    val currency: Currency? get() = try { Currency.getInstance(priceCurrencyCode) } catch (e: IllegalArgumentException) { null }
    val currencySymbol: String? = currency?.symbol
}

data class QProductPricingPhase(
    val price: QProductPrice,
    val billingPeriod: QSubscriptionPeriod,
    val billingCycleCount: Int,
    val isTrial: Boolean = price.priceAmountMicros == 0L,
)

data class QProductOfferDetails(
    val basePlanId: String,
    val offerId: String?,
    val pricingPhases: List<QProductPricingPhase>,
) {
    // Stored fields, so that Gson writes them out with the offer.
    /** The recurring phase: the last one, as the store lists phases in order. */
    val basePlan: QProductPricingPhase? = pricingPhases.lastOrNull()
    val trialPhase: QProductPricingPhase? = pricingPhases.dropLast(1).firstOrNull { it.isTrial }
    val introPhase: QProductPricingPhase? = pricingPhases.dropLast(1).firstOrNull { !it.isTrial }
    val hasTrial: Boolean = trialPhase != null
}

data class QProductStoreDetails(
    val productId: String,
    val subscriptionOfferDetails: List<QProductOfferDetails>?,
    val basePlanSubscriptionOfferDetails: QProductOfferDetails?,
)

data class QProduct(
    val qonversionID: String,
    val storeID: String?,
    val basePlanID: String?,
    val storeDetails: QProductStoreDetails?,
) {
    val qonversionId: String get() = qonversionID
    val basePlanId: String? get() = basePlanID
    val subscriptionPeriod: QSubscriptionPeriod? get() = storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.billingPeriod
    val prettyPrice: String? get() = storeDetails?.basePlanSubscriptionOfferDetails?.basePlan?.price?.formattedPrice
}
