/*
 * Presents an upgrade prompt as a bottom sheet with an unlock action and a watch-ad action.
 * Callbacks are passed to newInstance and stored in public properties. When a click happens, the
 * companion handlers read those properties from the fragment handed to them, so the listeners
 * wired in setupViews call whatever callbacks the fragment holds at that moment. The unlock label
 * depends on a boolean from a stored billing preference. On show, the sheet is made transparent
 * and expanded, and only then does the show callback run.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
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
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogUpgradePopupMoreVipBinding
import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

class UpgradePopupMoreVipDialog : StatelessDialogFragment() {

    private var _binding: DialogUpgradePopupMoreVipBinding? = null
    private val binding get() = _binding!!

    /**
     * Each callback is optional; a null one makes its action do nothing apart from any dismissal
     * its handler performs.
     */
    var onShowListener: (() -> Unit)? = null
    var onUnlockClickListener: (() -> Unit)? = null
    var onWatchAdClickListener: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener { dialogInterface -> onDialogShow(this@UpgradePopupMoreVipDialog, dialogInterface) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = DialogUpgradePopupMoreVipBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Routes every dismissal, including close and watch-ad, through dismissAllowingStateLoss, so
     * closing still goes ahead after the host's state has been saved. Any exception is printed and
     * swallowed.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupViews() {
        binding.btnClose.setOnClickListener { view -> onCloseClick(this, view) }
        // Reads isTrialPeriod from the "billingData" preference, defaulting to false. True selects
        // the free-trial label; false or absent selects the upgrade-now label.
        val billingProvider = Preferences.getPreference(MMKVGlobalPreferences::class.java, "billingData")
        if (billingProvider.getBoolean("isTrialPeriod", false)){
            binding.btnUnlock.text = StringUtils.getString(R.string.unlock_with_free_trial)
        }else{
            binding.btnUnlock.text = StringUtils.getString(R.string.upgrade_now)
        }
        // The listener sits on the surrounding layout, so a tap anywhere in the unlock area
        // counts. Unlike watch-ad, this path does not dismiss.
        binding.layoutUnlock.setOnClickListener { view -> onUnlockClick(this, view) }
        // Enlarges the watch-ad touch target by 100 on each side without changing its drawn size.
        ClickUtils.expandClickArea(binding.btnWatchAd, 100)
        binding.btnWatchAd.setOnClickListener { view -> onWatchAdClick(this, view) }
    }

    companion object {

        fun newInstance(
            onUnlockClick: (() -> Unit)? = null,
            onWatchAdClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null,
            onShowListener: (() -> Unit)? = null
        ): UpgradePopupMoreVipDialog {
            val fragment = UpgradePopupMoreVipDialog()
            fragment.onShowListener = onShowListener
            fragment.onUnlockClickListener = onUnlockClick
            fragment.onWatchAdClickListener = onWatchAdClick
            fragment.safeOnDismissListener = onDismiss
            return fragment
        }

        /**
         * Runs on every show, and the show callback is invoked last, after the sheet has been
         * expanded.
         */
        private fun onDialogShow(dialog: UpgradePopupMoreVipDialog, dialogInterface: DialogInterface) {
            dialogInterface as BottomSheetDialog
            val bottomSheet =
                dialogInterface.findViewById<FrameLayout>(com.jalvofen.panda.R.id.design_bottom_sheet)
            bottomSheet?.background = ColorDrawable(
                android.graphics.Color.TRANSPARENT
            )
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
            dialog.onShowListener?.invoke()
        }

        private fun onUnlockClick(dialog: UpgradePopupMoreVipDialog, view: View) {
            dialog.onUnlockClickListener?.invoke()
        }

        private fun onCloseClick(dialog: UpgradePopupMoreVipDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * The callback runs before dismiss, so the caller receives the click while the dialog is
         * still attached.
         */
        private fun onWatchAdClick(dialog: UpgradePopupMoreVipDialog, view: View) {
            dialog.onWatchAdClickListener?.invoke()
            dialog.dismiss()
        }
    }
}
