/*
 * Shows a bottom sheet with a close view and an unlock button, and reports its show and click
 * events to Firebase. onCreateDialog builds a BottomSheetDialog whose sheet container turns
 * transparent when shown. The view comes from DialogFollowupLockBinding. The companion's click
 * helpers receive the fragment explicitly: close only dismisses, while unlock logs, calls the
 * listener and then dismisses.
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
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.DialogFollowupLockBinding

class FollowupLockDialog : BottomSheetDialogFragment() {

    interface OnUnlockClickListener {
        fun onUnlockClick()
    }
    /**
     * Stays null unless the host assigns it. If it is null, an unlock click still logs and
     * dismisses.
     */
    var onUnlockClickListener: OnUnlockClickListener? = null

    private var _binding: DialogFollowupLockBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Both click handlers end here. The call uses dismissAllowingStateLoss, and any exception it
     * raises is swallowed.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            // ignore
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // Clearing the design_bottom_sheet background lets the inflated layout's own background
        // show.
        dialog.setOnShowListener { makeSheetTransparent(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogFollowupLockBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs every time the view is created, so a recreated view logs the show event again.
        FirebaseLogger.logEvent("Followup_Lock_Dialog_Unlock_Show")

        binding.viewClose.setOnClickListener { onCloseClicked(this, it) }
        binding.btnUnlock.setOnClickListener { onUnlockClicked(this, it) }
    }

    companion object {
        fun newInstance() = FollowupLockDialog()

        private fun makeSheetTransparent(di: DialogInterface) {
            (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.background =
                ColorDrawable(Color.TRANSPARENT)
        }

        private fun onCloseClicked(dialog: FollowupLockDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * The listener is called before dismiss, while the fragment is still showing.
         */
        private fun onUnlockClicked(dialog: FollowupLockDialog, view: View) {
            FirebaseLogger.logEvent("Followup_Lock_Dialog_Unlock_Click")
            dialog.onUnlockClickListener?.onUnlockClick()
            dialog.dismiss()
        }
    }
}
