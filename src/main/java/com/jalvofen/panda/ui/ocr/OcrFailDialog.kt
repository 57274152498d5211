/*
 * Shows a failure dialog whose four view values are stored by initData and copied into the views
 * in onCreateView, so initData must run before the view is created; later calls leave a shown view
 * unchanged. Button clicks go to the nullable callbacks, which are read at click time, so they may
 * be set after show but do nothing while null.
 */
package com.jalvofen.panda.ui.ocr

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.jalvofen.panda.databinding.DialogOcrFialBinding

/**
 * OCR / 网络失败弹窗：标题、内容、重试按钮与关闭图标。
 * 文案经 [initData] 在 show 之前传入；重试与关闭的动作由调用方通过 [nextClick] / [backClick] 决定。
 */
class OcrFailDialog : DialogFragment() {

    /** 重试按钮点击 */
    var nextClick: (() -> Unit)? = null

    /** 关闭图标点击 */
    var backClick: (() -> Unit)? = null

    /**
     * Held only in fields and not in arguments, so a dialog the system recreates comes back with
     * these defaults (empty texts, icon shown) and null callbacks.
     */
    private var title = ""
    private var content = ""
    private var btnText = ""
    private var showIcon = true

    fun initData(title: String, content: String, btnText: String, showIcon: Boolean) {
        this.title = title
        this.content = content
        this.btnText = btnText
        this.showIcon = showIcon
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogOcrFialBinding.inflate(inflater, container, false)
        binding.tvOcrFailTitle.text = title
        binding.tvOcrFailContent.text = content
        binding.tvRetake.text = btnText
        binding.ivBack.isVisible = showIcon
        binding.tvRetake.setOnClickListener { nextClick?.invoke() }
        binding.ivBack.setOnClickListener { backClick?.invoke() }
        return binding.root
    }
}
