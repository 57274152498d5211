/*
 * Turns store prices, held as micros (millionths of a unit), into the VipProductInfo shown for a
 * plan. display validates the regular price, decides whether an intro price applies, and builds
 * its texts through formatAmount. Annual plans go through monthlyPrice to show a per-month amount.
 * Both formatters swap in the symbol chosen by currencySymbol, unless the price forbids
 * shortening, in which case the given text is kept.
 */
package com.jalvofen.panda.ui.vip

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

object VipShopPricing {

    data class Price(
        val micros: Long,
        val currencyCode: String,
        val formatted: String,
        val narrowSymbol: String? = null,
        val canShortenSymbol: Boolean = true
    )

    /**
     * Returns the store's narrow symbol when one is given. Otherwise it collapses the locale
     * symbol for dollar, pound and yen forms, e.g. "US$" becomes "$".
     */
    fun currencySymbol(price: Price, locale: Locale): String {
        if (!price.canShortenSymbol) return Currency.getInstance(price.currencyCode).getSymbol(locale)
        price.narrowSymbol?.takeIf { it.isNotBlank() }?.let { return it }
        val symbol = Currency.getInstance(price.currencyCode).getSymbol(locale)
        return when {
            (symbol.endsWith("$") || price.formatted.contains('$')) && price.currencyCode != "BRL" -> "$"
            symbol.endsWith("£") -> "£"
            symbol.endsWith("¥") -> "¥"
            symbol.endsWith("￥") -> "￥"
            else -> symbol
        }
    }

    fun display(
        plan: VipShopConfig.Plan,
        regular: Price,
        intro: Price?,
        unit: String,
        locale: Locale
    ): VipProductInfo? {
        if (regular.micros <= 0L || regular.formatted.isBlank() || regular.currencyCode.isBlank()) return null
        val currency = try {
            Currency.getInstance(regular.currencyCode)
        } catch (e: IllegalArgumentException) {
            return null
        }
        // Pseudo-currencies report -1 fraction digits and cannot be formatted, so they yield null.
        if (currency.defaultFractionDigits < 0) return null
        val isYear = plan.type == VipProductInfo.PlanType.ANNUAL
        // An intro price counts only for non-annual plans that are positive, below the regular
        // price and in the same currency, e.g. regular 6_990_000 and intro 2_990_000 micros give
        // price 2.99 and originalPrice 6.99.
        val introValue = intro?.takeIf {
            !isYear && it.micros in 1 until regular.micros &&
                it.currencyCode == regular.currencyCode && it.formatted.isNotBlank()
        }
        val effectivePrice = introValue ?: regular
        fun format(price: Price): String {
            return if (isYear) monthlyPrice(price, locale)
            else formatAmount(price, price.micros.toBigDecimal().movePointLeft(6), locale)
        }
        val priceText = format(effectivePrice)
        // 原价始终按完整周期价格展示
        val regularText = formatAmount(regular, regular.micros.toBigDecimal().movePointLeft(6), locale)
        // orderId carries the intro offer id only when an intro price was accepted. For annual
        // plans normalizedPrice is the regular price over 12, e.g. 59.99 gives about 4.9992.
        return VipProductInfo(
            basePlanId = plan.basePlanId,
            offerId = introValue?.let { plan.introOfferId },
            planType = plan.type,
            unitMonth = if (isYear) 12 else 1,
            isWeekPlan = plan.type == VipProductInfo.PlanType.WEEKLY,
            currencySymbol = try { currencySymbol(regular, locale) } catch (e: Exception) { regular.currencyCode },
            currencyCode = regular.currencyCode,
            totalPriceAmount = effectivePrice.micros / 1_000_000.0,
            monthlyPriceAmount = regular.micros / 1_000_000.0 / (if (isYear) 12 else 1),
            formattedMonthlyPrice = "$priceText/$unit",
            formattedTotalPrice = regularText,
            formattedCardBottomPrice = regularText,
            originalPrice = introValue?.let { regular.micros / 1_000_000.0 },
            originalPriceDescription = introValue?.let { regularText },
            hasDiscount = introValue != null,
            isPromotion = introValue != null
        )
    }

    internal fun formatAmount(
        price: Price,
        amount: BigDecimal,
        locale: Locale,
        originalText: String = price.formatted
    ): String {
        // When shortening is off, the caller's text is returned untouched; any formatting failure
        // also falls back to it.
        if (!price.canShortenSymbol) return originalText
        return try {
            val currency = Currency.getInstance(price.currencyCode)
            val fractionDigits = currency.defaultFractionDigits.coerceAtLeast(0)
            NumberFormat.getCurrencyInstance(locale).apply {
                this.currency = currency
                minimumFractionDigits = fractionDigits
                maximumFractionDigits = fractionDigits
                if (this is DecimalFormat) {
                    decimalFormatSymbols = decimalFormatSymbols.apply {
                        currencySymbol = VipShopPricing.currencySymbol(price, locale)
                    }
                }
            }.format(amount)
        } catch (e: Exception) {
            originalText
        }
    }

    /**
     * Divides the full price by 12 and truncates to the currency's fraction digits, e.g.
     * 59_990_000 USD micros gives 4.99. The plainly formatted result is the fallback that
     * formatAmount returns. An unknown currency code throws here, so callers validate it first.
     */
    fun monthlyPrice(price: Price, locale: Locale): String {
        val currency = Currency.getInstance(price.currencyCode)
        val fractionDigits = currency.defaultFractionDigits.coerceAtLeast(0)
        val monthly = price.micros.toBigDecimal()
            .movePointLeft(6)
            .divide(BigDecimal(12), fractionDigits, RoundingMode.DOWN)
        val format = NumberFormat.getCurrencyInstance(locale)
        format.currency = currency
        format.minimumFractionDigits = fractionDigits
        format.maximumFractionDigits = fractionDigits
        val formatted = format.format(monthly)
        return formatAmount(price, monthly, locale, formatted)
    }
}
