/*
 * Shows a coin-reward dialog whose title, button label and amount text depend on the popup type
 * given at construction. onCreate fills in the views once, after super.onCreate, so changing coins
 * or streakBonus later does not update what is shown. Button and close taps go to nullable
 * callbacks that the caller assigns.
 */
package com.jalvofen.panda.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater

import com.jalvofen.libbase.ext.view.gone
import com.jalvofen.libbase.ext.view.visible
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.DialogBudgetGoodMorningBinding

import net.lucode.hackware.magicindicator.buildins.UIUtil

class CollectCoinsDialog(
    context: Context,
    var coins: String = "",
    var streakBonus : String = "",
    val popupType:CoinsPopupType
) : BaseDialog<DialogBudgetGoodMorningBinding>(context) {
    var buttonClick: (() -> Unit)? = null
    var closeButtonClick: (() -> Unit)? = null
    companion object{
        /**
         * A streakBonus equal to this value's text, "0", counts as no bonus, just like an empty
         * string.
         */
        const val DEFAULT_VALUE = 0
    }

    /**
     * Keeps a 30 dp margin around the dialog, converted to pixels for the screen density.
     */
    override fun getDialogMargin(): Float {
        return UIUtil.dip2px(context, 30.0).toFloat()
    }

    override fun initializeViewBinding(inflater: LayoutInflater): DialogBudgetGoodMorningBinding {
        return DialogBudgetGoodMorningBinding.inflate(inflater)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when(popupType){
            // Guide types keep whatever title, button and amount text the layout already sets.
            CoinsPopupType.COINS_GUIDE,CoinsPopupType.REWARDED_GUIDE ->{

            }

            CoinsPopupType.REWARDED_TASK ->{
                getBinding().title.text = context.getText(R.string.congratulations)
                getBinding().button.text = context.getText(R.string.start_solving)
                getBinding().amount.text = coins
            }

            CoinsPopupType.LOGIN_TASK -> {
                getBinding().button.text = context.getText(R.string.collect)
                // Example: coins "10" with streakBonus "5" shows "10 + 5" and reveals the streak
                // label, while streakBonus "" or "0" shows "10" and hides it.
                if (streakBonus.isNotEmpty()  && streakBonus != DEFAULT_VALUE.toString()) {
                    getBinding().amount.text = "$coins + $streakBonus"
                    getBinding().tvStreakBonus.visible()
                } else {
                    getBinding().amount.text = "$coins"
                    getBinding().tvStreakBonus.gone()
                }
                // Logged every time a LOGIN_TASK dialog is created, with the raw streakBonus
                // string, even when it is empty.
                FirebaseLogger.logEvent("Login_Bonus_Suc", mapOf("steak" to streakBonus))
            }
        }
        // Callbacks are read at tap time, so they can be set after the dialog is built. When one
        // is null, the tap does nothing, and neither listener dismisses the dialog itself.
        getBinding().button.setOnClickListener {
            buttonClick?.invoke()
        }
        getBinding().closeButton.setOnClickListener {
            closeButtonClick?.invoke()
        }
    }
}
