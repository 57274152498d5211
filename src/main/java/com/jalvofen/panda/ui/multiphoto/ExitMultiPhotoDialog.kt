/*
 * Bottom sheet with two buttons. Continue logs an event and closes the sheet, while exit logs a
 * different event, runs onExitClick and then closes. When the dialog shows, the sheet container's
 * background is made transparent, so only the inflated layout's background is visible. The binding
 * exists only between onCreateView and onDestroyView.
 */
package com.jalvofen.panda.ui.multiphoto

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
import com.jalvofen.panda.databinding.DialogExitMultiPhotoBinding

class ExitMultiPhotoDialog : BottomSheetDialogFragment() {
    /**
     * The host sets this callback from code and it is not kept in saved state, so a recreated
     * fragment has it null and exit only logs and dismisses.
     */
    var onExitClick: (() -> Unit)? = null
    private var _binding: DialogExitMultiPhotoBinding? = null
    /**
     * Throws IllegalStateException if used before onCreateView or after onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener { dialog -> makeSheetTransparent(dialog) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogExitMultiPhotoBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnContinue.setOnClickListener { onKeepClick(it) }
        binding.btnExit.setOnClickListener { onExitButtonClick(it) }
    }

    private companion object {
        private fun makeSheetTransparent(dialog: DialogInterface) {
            (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.background =
                ColorDrawable(Color.TRANSPARENT)
        }

        private fun ExitMultiPhotoDialog.onKeepClick(view: View) {
            FirebaseLogger.logEvent("Photograph_Add_More_Exit_Dialog_Keep")
            dismiss()
        }

        private fun ExitMultiPhotoDialog.onExitButtonClick(view: View) {
            FirebaseLogger.logEvent("Photograph_Add_More_Exit_Dialog_Exit")
            onExitClick?.invoke()
            dismiss()
        }
    }
}
