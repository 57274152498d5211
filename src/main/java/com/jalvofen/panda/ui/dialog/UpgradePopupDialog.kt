/*
 * Shows the upgrade prompt as a bottom sheet. It opens fully expanded on a transparent frame, with
 * a title and feature line taken from AdModeCopy. The unlock button label depends on whether the
 * VIP shop route is enabled and on a stored trial flag. Unlock, watch-ad and show events go to
 * optional callbacks. Dismissal always goes through dismissAllowingStateLoss.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.app.ad.AdModeCopy
import com.jalvofen.panda.databinding.DialogUpgradePopupBinding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.vip.VipShopRoute

/**
 * Upgrade popup dialog fragment shown as a bottom sheet.
 */
class UpgradePopupDialog : StatelessDialogFragment() {

    private var _binding: DialogUpgradePopupBinding? = null
    /**
     * Valid only between onCreateView and destruction of the view; reading it outside that window
     * throws a NullPointerException.
     */
    private val binding: DialogUpgradePopupBinding
        get() = _binding!!

    private var onShowListener: ((() -> Unit)?) = null
    private var onUnlockClick: ((() -> Unit)?) = null
    private var onWatchAdClick: ((() -> Unit)?) = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fragment's theme so the sheet picks up the style chosen for this dialog, and
        // hooks onDialogShow to adjust the sheet once it is on screen.
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener(::onDialogShow)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogUpgradePopupBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.tvTitle.text = AdModeCopy.upgradeTitle
        binding.layoutIntroduce.tvNoAds.text = AdModeCopy.fasterAnswers

        bindClickListeners()
    }

    private fun bindClickListeners() {
        binding.btnClose.setOnClickListener(::onCloseClicked)

        val isFreeTrailEnabled = VipShopRoute.isEnabled()
        // True only when the shop route is disabled and the global billing preferences hold
        // isTrialPeriod set to true; otherwise the default false gives the "upgrade now" label.
        val hasFreeTrialNoPurchase = !isFreeTrailEnabled && Preferences.getPreference(
            MMKVGlobalPreferences::class.java,
            "billingData"
        ).getBoolean("isTrialPeriod", false)

        binding.btnUnlock.text = if (hasFreeTrialNoPurchase) {
            StringUtils.getString(R.string.unlock_with_free_trial)
        } else {
            StringUtils.getString(R.string.upgrade_now)
        }

        // The click is bound to the whole layoutUnlock container rather than btnUnlock. The unlock
        // callback does not close the dialog.
        binding.layoutUnlock.setOnClickListener(::onUnlockClicked)

        // Enlarges the watch-ad touch target by 100 on every side, so a small button is easier to
        // hit.
        ClickUtils.expandClickArea(binding.btnWatchAd, 100)
        binding.btnWatchAd.setOnClickListener(::onWatchAdClicked)
    }

    private fun onDialogShow(di: DialogInterface) {
        val bottomSheet = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Clears the sheet frame's background, so only the inflated layout's own background is
        // visible.
        bottomSheet?.background = ColorDrawable(Color.TRANSPARENT)

        bottomSheet?.let {
            val behavior = BottomSheetBehavior.from(it)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed, dragging the sheet down hides it directly instead of stopping at
            // a half-height state.
            behavior.skipCollapsed = true
        }

        onShowListener?.invoke()
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun onUnlockClicked(view: View) {
        onUnlockClick?.invoke()
    }

    private fun onWatchAdClicked(view: View) {
        onWatchAdClick?.invoke()
        // Unlike unlock, watching an ad runs the callback and then closes the sheet.
        dismiss()
    }

    /**
     * Prevents an exception when dismissing after the host has saved its state; other failures are
     * printed.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun newInstance(
            onUnlockClick: (() -> Unit)? = null,
            onWatchAdClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null,
            onShowListener: (() -> Unit)? = null
        ): BottomSheetDialogFragment {
            // Builds an UpgradePopupMoreVipDialog and passes each optional callback through its
            // setters; any callback left null is simply not invoked.
            return UpgradePopupMoreVipDialog().apply {
                this.onShowListener = onShowListener
                onUnlockClickListener = onUnlockClick
                onWatchAdClickListener = onWatchAdClick
                safeOnDismissListener = onDismiss
            }
        }
    }
}
