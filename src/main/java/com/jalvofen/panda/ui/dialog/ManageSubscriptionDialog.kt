/*
 * Shows a bottom sheet with a subscription's expiry date and close, primary and cancel buttons.
 * newInstance puts the expiry timestamp into the arguments bundle and keeps the cancel callback in
 * a field. onCreateView inflates the binding, onViewCreated fills in the date and wires the
 * clicks, and onDestroyView clears the binding again.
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
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.DialogManageSubscriptionBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("unused")
class ManageSubscriptionDialog : StatelessDialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView, so the fragment does not keep the view
     * hierarchy after its view is destroyed.
     */
    private var _binding: DialogManageSubscriptionBinding? = null
    private var onCancelClick: (() -> Unit)? = null

    /**
     * Throws if read outside that window, for example from a late callback.
     */
    private val binding get() = _binding!!

    /** Epoch millis, or 0 when no argument was given. */
    private fun getExpiresTimestamp(): Long =
        arguments?.getLong(ARG_EXPIRES_TIMESTAMP) ?: 0L

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            // The sheet's frame is only reachable once the dialog is shown, so it is adjusted in
            // the show listener.
            setOnShowListener { dialog: DialogInterface ->
                val bottomSheetDialog = dialog as BottomSheetDialog
                val bottomSheet =
                    bottomSheetDialog.findViewById<FrameLayout>(com.jalvofen.panda.R.id.design_bottom_sheet)
                // A transparent frame lets the inflated layout's own background show.
                bottomSheet?.background = ColorDrawable(Color.TRANSPARENT)
                bottomSheet?.let {
                    val behavior = BottomSheetBehavior.from(it)
                    // Opens fully, and skipCollapsed makes a drag down dismiss instead of stopping
                    // at the collapsed height.
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                    behavior.skipCollapsed = true
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogManageSubscriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showExpiryDate()
        setupClickListeners()
    }

    private fun showExpiryDate() {
        // A missing argument reads as 0, which formatDate turns into empty text.
        binding.tvDateValue.text = formatDate(getExpiresTimestamp())
    }

    private fun setupClickListeners() {
        binding.ivClose.setOnClickListener { dismiss() }
        binding.btnPrimary.setOnClickListener { dismiss() }
        binding.btnCancel.setOnClickListener {
            // The callback runs before dismiss.
            onCancelClick?.invoke()
            dismiss()
        }
    }

    companion object {
        private const val ARG_EXPIRES_TIMESTAMP = "arg_expires_timestamp"

        private fun formatDate(timestamp: Long): String {
            // Zero or negative timestamps give an empty string instead of a date near the epoch.
            if (timestamp <= 0) return ""

            val date = Date(timestamp)
            // The English locale keeps month abbreviations fixed whatever the device language. The
            // date is rendered in the device's default time zone.
            val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH)
            return sdf.format(date)
        }

        fun newInstance(expiresTimestamp: Long, onCancelClick: () -> Unit, onDismiss:(() -> Unit )? = null): ManageSubscriptionDialog {
            return ManageSubscriptionDialog().apply {
                arguments = Bundle().apply {
                    putLong(ARG_EXPIRES_TIMESTAMP, expiresTimestamp)
                }
                this.onCancelClick = onCancelClick
                this.safeOnDismissListener = onDismiss
            }
        }
    }
}
