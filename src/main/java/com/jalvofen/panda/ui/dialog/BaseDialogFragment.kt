/*
 * DialogFragment base whose nullable binding exists only between onCreateView and onDestroyView,
 * and which reapplies window sizing on every onResume. Subclasses supply the binding and may
 * override isFullScreen to fill the screen, or getDialogMargin to get a width of screen width
 * minus twice the margin.
 */
package com.jalvofen.panda.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ScreenUtils

abstract class BaseDialogFragment<T : ViewBinding> : DialogFragment() {
    private var _binding: T? = null

    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView.
     */
    val binding: T get() = _binding!!

    abstract fun initializeViewBinding(inflater: LayoutInflater, container: ViewGroup?): T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        _binding = initializeViewBinding(inflater, container)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the destroyed view tree reachable.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, when the dialog window exists, so the size attributes take effect.
        applyDialogLayout(getDialogMargin(), isFullScreen())
    }

    open fun isFullScreen(): Boolean = false

    open fun getDialogMargin(): Float = -1f

    fun applyDialogLayout(marginDip: Float, isFull: Boolean) {
        val params = dialog?.window?.attributes
        if (isFull) {
            params?.width = ViewGroup.LayoutParams.MATCH_PARENT
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            if (marginDip > 0) {
                params?.width = (ScreenUtils.getScreenWidth() - marginDip * 2).toInt()
            } else {
                params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // params is null when there is no dialog or window, and this cast then throws.
        dialog?.window?.attributes = params as WindowManager.LayoutParams
    }
}
