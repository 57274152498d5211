/*
 * Shows a bottom-sheet result message with a title and a description after a subscription is
 * cancelled or reactivated. Callers get an instance from one of the two companion factories. These
 * resolve string resources and store the finished text in the fragment's arguments Bundle, which
 * onViewCreated reads back into the views through bindArguments. When the dialog is shown, a
 * shared listener makes the sheet's background transparent and opens it fully expanded. The close
 * icon and the OK button both just dismiss.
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
import com.blankj.utilcode.util.StringUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogSubscriptionResultBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SubscriptionResultDialog : StatelessDialogFragment() {

    private var _binding: DialogSubscriptionResultBinding? = null
    /**
     * Non-null accessor that is valid only between onCreateView and onDestroyView; reading it
     * outside that window throws because _binding is null.
     */
    private val binding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener(onDialogShow)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogSubscriptionResultBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the fragment keeps no reference to a destroyed view hierarchy.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindArguments()
        setupClickListeners()
    }

    private fun setupClickListeners() {
        // Both handlers only call dismiss, so closing and confirming have the same effect.
        binding.ivClose.setOnClickListener { view -> onCloseClick(this, view) }
        binding.btnOk.setOnClickListener { view -> onOkClick(this, view) }
    }

    private fun bindArguments() {
        // A missing arguments Bundle or a missing key falls back to empty text instead of failing.
        binding.tvTitle.text = arguments?.getString(ARG_TITLE) ?: ""
        binding.tvDescription.text = arguments?.getString(ARG_DESCRIPTION) ?: ""
    }

    companion object {
        private const val ARG_TITLE = "arg_title"
        private const val ARG_DESCRIPTION = "arg_description"

        /**
         * 解绑专用
         * @param expiresTimestamp 到期时间戳（毫秒），0 表示无到期信息
         */
        fun newCancelInstance(expiresTimestamp: Long): SubscriptionResultDialog {
            // An empty result selects the no-date wording. For example, 0 gives the no-date text,
            // while a positive millisecond value is formatted and inserted into the dated string.
            val dateText = formatDate(expiresTimestamp)
            val description = if (dateText.isEmpty()) {
                StringUtils.getString(R.string.sp_cancel_result_desc_no_date)
            } else {
                StringUtils.getString(R.string.sp_cancel_result_desc, dateText)
            }
            return createInstance(
                title = StringUtils.getString(R.string.sp_cancel_result_title),
                description = description
            )
        }

        /**
         * 重新绑定专用
         */
        fun newReactivateInstance(): SubscriptionResultDialog {
            return createInstance(
                title = StringUtils.getString(R.string.sp_reactivate_result_title),
                description = StringUtils.getString(R.string.sp_reactivate_result_desc)
            )
        }

        private fun createInstance(
            title: String,
            description: String
        ): SubscriptionResultDialog {
            return SubscriptionResultDialog().apply {
                // The text travels in the arguments Bundle rather than in fields, so bindArguments
                // can read it whenever the view is created.
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_DESCRIPTION, description)
                }
            }
        }

        private fun formatDate(timestamp: Long): String {
            // Zero and negative values both count as having no expiry information.
            if (timestamp <= 0) return ""
            return try {
                // The fixed English locale keeps month names in English whatever the device
                // language is. Any exception yields an empty string, which leads to the no-date
                // description.
                SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(Date(timestamp))
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Lives in the companion and captures no fragment, so every instance shares it. It looks
         * up the Material bottom sheet container, clears that container's background, and forces
         * the expanded state. Because collapse is skipped, dragging down hides the sheet instead
         * of leaving it half open.
         */
        private val onDialogShow = DialogInterface.OnShowListener { dialog ->
            dialog as BottomSheetDialog
            val bottomSheet =
                dialog.findViewById<FrameLayout>(com.jalvofen.panda.R.id.design_bottom_sheet)
            bottomSheet?.background = ColorDrawable(
                android.graphics.Color.TRANSPARENT
            )
            bottomSheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                behavior.skipCollapsed = true
            }
        }

        private fun onCloseClick(dialog: SubscriptionResultDialog, view: View) {
            dialog.dismiss()
        }

        private fun onOkClick(dialog: SubscriptionResultDialog, view: View) {
            dialog.dismiss()
        }
    }
}
