/*
 * Presents a one-time purchase offer as a dialog fragment. It strikes through the old price,
 * labels the buy button with a fixed 0.99 and the locale's currency symbol, and forwards purchase,
 * close and cancel events to callbacks the caller sets.
 */
package com.jalvofen.panda.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogWelcomePackBinding

import java.util.Currency
import java.util.Locale

import net.lucode.hackware.magicindicator.buildins.UIUtil

class OneTimeOfferDialog : BaseDialogFragment<DialogWelcomePackBinding>() {

    var onPurchaseClick: (() -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null

    companion object {
        /**
         * The callbacks are plain fields, so they are not restored if the system recreates the
         * fragment and must be set again.
         */
        fun newInstance() = OneTimeOfferDialog()
    }

    override fun getDialogMargin(): Float {
        return UIUtil.dip2px(context, 30.0).toFloat()
    }


    override fun initializeViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogWelcomePackBinding {
        return DialogWelcomePackBinding.inflate(inflater, container, false)
    }

    /**
     * Cancelling, for example with back, also reaches onCloseClick, so both close paths notify the
     * caller.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCloseClick?.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a paint flag that draws a line through the text without changing the text itself.
        binding.originalPriceLabel.paint.isStrikeThruText = true

        binding.purchaseButton.setOnClickListener {
            onPurchaseClick?.invoke()
        }

        binding.closeButton.setOnClickListener {
            onCloseClick?.invoke()
        }

        val locale = Locale.getDefault()
        // Currency.getInstance rejects a locale without a country, so such locales fall back to
        // US. Example: language-only "en" gives "$", and de_DE gives "€".
        val currencySymbol = Currency.getInstance(if (locale.country.isNullOrEmpty()) Locale.US else locale)
            .symbol
        binding.purchaseButton.text = String.format(getString(R.string.only_price), currencySymbol, 0.99)
    }
}
