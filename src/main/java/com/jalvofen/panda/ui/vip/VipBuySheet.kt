/*
 * Shows the same paywall fragment inside a bottom sheet sized to a fraction of the screen height,
 * and acts as its host. While a purchase runs, the sheet cannot be cancelled or dragged. On a real
 * close it posts RESULT_KEY to the parent fragment manager with the document string it was created
 * with.
 */
package com.jalvofen.panda.ui.vip

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvofen.panda.databinding.DialogVipBuyBinding
import com.jalvofen.panda.ui.main.home.HomeBottomSheet

class VipBuySheet : HomeBottomSheet<DialogVipBuyBinding>(), VipBuyFragment.Host {
    /**
     * Kept so onStart can reapply the drag lock when the sheet starts again.
     */
    private var isPurchasing: Boolean = false
    override val heightFraction: Float = 0.94f

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogVipBuyBinding =
        DialogVipBuyBinding.inflate(inflater, container, false)

    /**
     * Both flags are ignored, so every close reported by the paywall just dismisses the sheet.
     */
    override fun onPaywallClosed(purchased: Boolean, routeToHome: Boolean) {
        dismiss()
    }

    override fun onPurchaseStateChanged(purchasing: Boolean) {
        isPurchasing = purchasing
        // With isCancelable false, back presses and outside taps no longer close the sheet.
        isCancelable = !purchasing
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = !purchasing
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A close caused by a configuration change is skipped, so the result is posted only when
        // the sheet really goes away.
        if (activity?.isChangingConfigurations == true) {
            return
        }
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(DOCUMENT_KEY to arguments?.getString(DOCUMENT_KEY))
        )
    }

    override fun onStart() {
        super.onStart()
        binding.root.apply {
            layoutParams = layoutParams.apply {
                // The root height is fixed in pixels from the fraction. For example, a 2000px-tall
                // display gives 1880px.
                height = (resources.displayMetrics.heightPixels * heightFraction).toInt()
            }
        }
        (dialog as? BottomSheetDialog)?.behavior?.isDraggable = !isPurchasing
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After recreation the child manager has already restored the paywall, so it is only added
        // when the container is empty.
        if (childFragmentManager.findFragmentById(binding.paywallContainer.id) == null) {
            childFragmentManager.beginTransaction()
                .replace(
                    binding.paywallContainer.id,
                    VipShopRoute.create(from = arguments?.getString(KEY_FROM).orEmpty(), sheet = true)
                )
                .commit()
        }
    }

    companion object {
        const val TAG = "studyPaywall"
        const val RESULT_KEY = "studyPaywallClosed"
        const val DOCUMENT_KEY = "document"
        private const val KEY_FROM = "from"

        /**
         * Both values go into the arguments: from picks the paywall source, and document is echoed
         * back in the close result.
         */
        fun newInstance(from: String, document: String): VipBuySheet {
            return VipBuySheet().apply {
                arguments = bundleOf(
                    KEY_FROM to from,
                    DOCUMENT_KEY to document,
                )
            }
        }
    }
}
