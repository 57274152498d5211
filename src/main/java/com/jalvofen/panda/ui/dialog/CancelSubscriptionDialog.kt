/*
 * Bottom-sheet confirmation for cancelling a subscription. newInstance stores the confirm callback
 * and hands the dismiss callback to safeOnDismissListener. onCreateDialog builds a
 * BottomSheetDialog that opens fully expanded over a transparent sheet, and the binding wires
 * three buttons. Close and keep only dismiss, while confirm runs the callback first and then
 * dismisses. The binding lives only between onCreateView and onDestroyView.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogCancelSubscriptionBinding

class CancelSubscriptionDialog : StatelessDialogFragment() {

    /**
     * May be null, in which case confirming only dismisses.
     */
    var onConfirmCancel: (() -> Unit)? = null

    private var _binding: DialogCancelSubscriptionBinding? = null
    private val binding get() = _binding!!

    companion object {
        fun newInstance(
            onConfirmCancel: () -> Unit,
            onDismiss: (() -> Unit)? = null,
        ): CancelSubscriptionDialog {
            return CancelSubscriptionDialog().apply {
                this.onConfirmCancel = onConfirmCancel
                safeOnDismissListener = onDismiss
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passes this fragment's theme resource to the sheet dialog.
        return BottomSheetDialog(requireContext(), theme).apply {
            // Adjusted on show, once the Material design_bottom_sheet container view exists.
            setOnShowListener { dialogInterface ->
                val bottomSheetDialog = dialogInterface as BottomSheetDialog
                val sheet = bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                sheet?.background = ColorDrawable(Color.TRANSPARENT)
                sheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    // With skipCollapsed, the sheet opens at full height and dragging down hides
                    // it instead of stopping at a peek height.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return DialogCancelSubscriptionBinding.inflate(inflater, container, false).also {
            _binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun bindClickListeners() {
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btnKeep.setOnClickListener { dismiss() }
        binding.btnConfirmCancel.setOnClickListener {
            onConfirmCancel?.invoke()
            dismiss()
        }
    }
}
