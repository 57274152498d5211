/*
 * A full-height bottom sheet showing QR login guidance, with a close button that dismisses it.
 * Once the view exists, its root height is set to the screen height minus the status bar inset and
 * a 59dp margin, e.g. 2400px, density 3 and an 80px status bar give 2400 − 80 − 177 = 2143px.
 */
package com.jalvofen.panda.ui.login.qr

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.jalvofen.panda.databinding.DialogQrGuideBinding
import com.jalvofen.panda.ui.main.home.HomeBottomSheet

class QrGuideSheet : HomeBottomSheet<DialogQrGuideBinding>() {

    override val heightFraction: Float = 1f

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogQrGuideBinding {
        return DialogQrGuideBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing insets object falls back to 0, so the sheet then only loses the 59dp margin.
        val statusBarHeight = ViewCompat.getRootWindowInsets(requireActivity().window.decorView)
            ?.getInsets(WindowInsetsCompat.Type.statusBars())
            ?.top
            ?: 0
        val targetHeight = resources.displayMetrics.heightPixels -
            statusBarHeight -
            (59 * resources.displayMetrics.density).toInt()
        binding.root.layoutParams = binding.root.layoutParams.apply {
            height = targetHeight
        }
        binding.close.setOnClickListener {
            dismiss()
        }
    }
}
