/*
 * Shows a one- or two-button confirmation dialog whose title, message, button labels, colours and
 * sizing come from a DoubleSelectConfig in the fragment arguments. newInstance packs the config
 * into a nested "config" bundle and keeps the click and dismiss callbacks only in fields. onCreate
 * unpacks the config, and onViewCreated applies it to the binding before wiring the buttons.
 * Because the callbacks are not in the arguments, an instance that the system recreates through
 * the no-argument constructor has none of them.
 */
package com.jalvofen.panda.ui.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.jalvofen.panda.databinding.DialogDoubleSelectBinding
import com.jalvofen.panda.ui.dialog.BaseDialogFragment

class DoubleSelectDialog : BaseDialogFragment<DialogDoubleSelectBinding>() {

    private var config: DoubleSelectConfig? = null
    private var onLeftClick : (()->Unit)? = null
    private var onRightClick : (()->Unit)? = null
    private var onDismiss : (()->Unit)? = null

    override fun getDialogMargin(): Float {
        // With no config the side margin is 50dp. With alert metrics the margin centres a content
        // width of 270dp, capped at the screen width minus 40dp. For example, a 1080px screen at
        // density 3 gives min(810, 960) = 810, so each margin is (1080 - 810) / 2 = 135px.
        val c = config ?: return ConvertUtils.dp2px(50f).toFloat()
        return if (c.useAlertMetrics) {
            val contentWidth = minOf(ConvertUtils.dp2px(270f), ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(40f))
            (ScreenUtils.getScreenWidth() - contentWidth).toFloat() / 2f
        } else ConvertUtils.dp2px(50f).toFloat()
    }

    override fun initializeViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogDoubleSelectBinding {
        return DialogDoubleSelectBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments lack this bundle, config stays null, applyConfig changes nothing, and
        // the layout's own texts and sizes remain.
        arguments?.getBundle("config")?.let {
            config = DoubleSelectConfig.fromBundle(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyConfig()
        initButtonListeners()
    }

    private fun applyConfig() {
        config?.let { c ->
            if (c.useAlertMetrics) {
                // Setting textSize this way uses sp units, so these values scale with the user's
                // font setting.
                binding.tvTitle.textSize = 17f
                binding.tvContent.textSize = 13f
                binding.btnCancel.textSize = 17f
                binding.btnConfirm.textSize = 17f
            }

            // A null or empty title removes the title view from layout entirely instead of leaving
            // a blank line.
            if (c.title.isNullOrEmpty()) {
                binding.tvTitle.visibility = View.GONE
            } else {
                binding.tvTitle.text = c.title
                binding.tvTitle.visibility = View.VISIBLE
            }

            binding.tvContent.text = c.content

            binding.btnCancel.text = c.leftButtonText
            binding.btnConfirm.text = c.rightButtonText

            // Single-button mode hides both the cancel button and its divider, so only the confirm
            // button shows.
            binding.btnCancel.visibility = if (!c.singleButton) View.VISIBLE else View.GONE
            binding.buttonDivider.visibility = if (!c.singleButton) View.VISIBLE else View.GONE

            // A null colour keeps the colour the layout defines. Otherwise the value is resolved
            // through ColorUtils.getColor.
            c.leftButtonColor?.let {
                binding.btnCancel.setTextColor(ColorUtils.getColor(it))
            }
            c.rightButtonColor?.let {
                binding.btnConfirm.setTextColor(ColorUtils.getColor(it))
            }

        }
    }

    private fun initButtonListeners() {
        // The left button only runs its callback and never dismisses, so closing is left to the
        // callback's owner.
        binding.btnCancel.setOnClickListener {
            onLeftClick?.invoke()
        }

        binding.btnConfirm.setOnClickListener {
            // In single-button mode the dialog dismisses before the callback, so onDismiss runs
            // ahead of onRightClick. In two-button mode confirm does not close the dialog.
            if(config?.singleButton == true){
                dismiss()
            }
            onRightClick?.invoke()
        }
    }

    /**
     * The dismiss callback follows every call to this method, including the one made by the
     * single-button confirm.
     */
    override fun dismiss() {
        super.dismiss()
        onDismiss?.invoke()
    }

    companion object {
        fun newInstance(
            config: DoubleSelectConfig,
            onLeftClick : (()->Unit)? = null,
            onRightClick : (()->Unit)? = null,
            onDismiss : (()->Unit)? = null,
        ): DoubleSelectDialog {
            return DoubleSelectDialog().apply {
                arguments = Bundle().apply {
                    putBundle("config", config.toBundle())
                }
                this.onLeftClick = onLeftClick
                this.onRightClick = onRightClick
                this.onDismiss = onDismiss
            }
        }
    }
}
