/*
 * Dialog with one continue action and two close controls, sized to screen width minus 24dp per
 * side. newInstance stores a continue callback and a dismiss callback. Every close path goes
 * through dismissAllowingStateLoss, which then runs the dismiss callback.
 */
package com.jalvofen.panda.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.panda.databinding.DialogFreeUserWatchAdBinding

class FreeUserWatchAdDialog : BaseDialogFragment<DialogFreeUserWatchAdBinding>() {

    var onContinueClick: (() -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null

    companion object {
        fun newInstance(
            onContinueClick: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ): FreeUserWatchAdDialog = FreeUserWatchAdDialog().apply {
            this.onContinueClick = onContinueClick
            this.onDismissListener = onDismiss
        }
    }

    override fun getDialogMargin(): Float {
        // Converted to pixels because BaseDialogFragment subtracts it from each side: at density 3
        // this is 72 pixels per side.
        return ConvertUtils.dp2px(24f).toFloat()
    }

    override fun initializeViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogFreeUserWatchAdBinding {
        return DialogFreeUserWatchAdBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.ivClose.clickNoRepeat {
            dismissAllowingStateLoss()
        }

        binding.tvContinue.clickNoRepeat {
            onContinueClick?.invoke()
            dismissAllowingStateLoss()
        }

        binding.layoutClose.clickNoRepeat {
            dismissAllowingStateLoss()
        }
    }

    override fun dismiss() {
        // Routed to the state-loss variant so a plain dismiss also reaches the listener and does
        // not throw after state is saved.
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // Runs after the super call and on every call, so repeated dismissals invoke it again.
        onDismissListener?.invoke()
    }
}
