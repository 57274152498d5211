/*
 * Turns a store product into the VIP shop's display info for one configured plan, or null when the
 * product does not fit that plan. display checks the product's id, base plan and subscription
 * period against the plan, then picks the base-plan price and an optional matching intro offer.
 * Both prices go through toPrice before being handed to VipShopPricing.display along with a unit
 * label and the default locale.
 */
package com.jalvofen.panda.ui.vip

import android.icu.util.Currency
import android.os.Build
import com.blankj.utilcode.util.StringUtils
import com.jalvofen.panda.R
import com.qonversion.android.sdk.dto.products.QProduct
import com.qonversion.android.sdk.dto.products.QProductPrice
import com.qonversion.android.sdk.dto.products.QSubscriptionPeriod
import java.util.Locale

object VipShopCatalog {
    fun QProductPrice.toPrice(): VipShopPricing.Price {
        // Stays true unless the currency name lookup fails.
        var hasReliableAmountModel = true
        // The narrow-symbol lookup runs only on API level R and above; older devices and a null
        // currency leave the symbol null while canShortenSymbol stays true.
        val currencyNarrowSymbol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && currency != null) {
            try {
                Currency.getInstance(priceCurrencyCode).getName(Locale.getDefault(), Currency.NARROW_SYMBOL_NAME, null)
            } catch (e: Exception) {
                // A failed lookup also clears canShortenSymbol, so the caller is told the symbol
                // cannot be shortened.
                hasReliableAmountModel = false
                null
            }
        } else {
            null
        }

        return VipShopPricing.Price(
            micros = priceAmountMicros,
            currencyCode = priceCurrencyCode,
            formatted = formattedPrice,
            narrowSymbol = currencyNarrowSymbol,
            canShortenSymbol = hasReliableAmountModel,
        )
    }

    fun display(
        plan: VipShopConfig.Plan,
        product: QProduct,
    ): VipProductInfo? {
        // Returning null here lets callers skip any product that belongs to a different product id
        // or base plan.
        if (product.qonversionId != plan.productId || product.basePlanId != plan.basePlanId) return null
        val period = product.subscriptionPeriod ?: return null
        val periodMatches = when (plan.type) {
            VipProductInfo.PlanType.WEEKLY -> period.unit == QSubscriptionPeriod.Unit.Week && period.unitCount == 1
            VipProductInfo.PlanType.MONTHLY -> period.unit == QSubscriptionPeriod.Unit.Month && period.unitCount == 1
            // An annual plan accepts either one year or twelve months as its period.
            VipProductInfo.PlanType.ANNUAL ->
                (period.unit == QSubscriptionPeriod.Unit.Year && period.unitCount == 1) ||
                    (period.unit == QSubscriptionPeriod.Unit.Month && period.unitCount == 12)
            else -> false
        }
        if (!periodMatches) return null

        val basePlan = product.storeDetails
            ?.basePlanSubscriptionOfferDetails
            ?.basePlan
            ?: return null
        val basePrice = basePlan.price ?: return null
        // The intro offer must sit on the same base plan with the configured offer id and have no
        // trial. It must also have exactly two phases and an intro phase billed once over the
        // plan's own period, so a monthly plan needs a one-month intro.
        val intro = product.storeDetails?.subscriptionOfferDetails?.firstOrNull { details ->
            details.basePlanId == plan.basePlanId &&
                details.offerId == plan.introOfferId &&
                !details.hasTrial &&
                details.introPhase?.billingCycleCount == 1 &&
                details.pricingPhases.size == 2 &&
                details.introPhase?.billingPeriod?.unit == period.unit &&
                details.introPhase?.billingPeriod?.unitCount == period.unitCount
        }
        // Every plan type except weekly, annual included, gets the month label.
        val periodUnit = StringUtils.getString(
            if (plan.type == VipProductInfo.PlanType.WEEKLY) {
                R.string.vip_shop_plan_unit_week
            } else {
                R.string.vip_shop_plan_unit_month
            },
        )
        // intro is null when no offer matched or the matched intro phase has no price.
        return VipShopPricing.display(
            plan = plan,
            regular = basePrice.toPrice(),
            intro = intro?.introPhase?.price?.toPrice(),
            unit = periodUnit,
            locale = Locale.getDefault(),
        )
    }
}
