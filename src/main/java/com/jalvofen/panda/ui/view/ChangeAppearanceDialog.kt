/*
 * Bottom sheet offering three appearance modes: auto (-1), light (1) and dark (2). When the view
 * is created, each row gets a click handler, and the row matching the mode saved in
 * AppearanceManager shows a check icon at its end. Picking a row logs the change from the old mode
 * to the new one, applies it through AppearanceManager, tells the optional listener and dismisses
 * the sheet. The sheet's container is made transparent on show, so only the inflated layout's own
 * background is visible.
 */
package com.jalvofen.panda.ui.view

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ResourceUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.util.AppearanceManager
import com.jalvofen.panda.databinding.DialogChangeAppearanceBinding

class ChangeAppearanceDialog : BottomSheetDialogFragment() {
    
    interface OnAppearanceChangeListener {
        fun onAppearanceChanged(mode: Int)
    }
    
    /**
     * Set in onCreateView. The binding getter force-unwraps it, so touching binding before then
     * throws.
     */
    private var _binding: DialogChangeAppearanceBinding? = null
    var onAppearanceChangeListener: OnAppearanceChangeListener? = null
    private val binding get() = _binding!!
    
    // Lazy加载选中图标
    private val selectedIcon: Drawable by lazy {
        loadSelectedIcon()
    }

    private fun loadSelectedIcon(): Drawable {
        return ResourceUtils.getDrawable(R.mipmap.ic_selected)
    }
    
    // 当前选中的模式
    private var currentMode = AppearanceManager.savedMode
    
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        // The listener runs once the sheet is shown, when the design_bottom_sheet container exists
        // and can be found.
        dialog.setOnShowListener { dialogInterface ->
            applyTransparentBackground(dialogInterface)
        }
        return dialog
    }
    
    private fun applyTransparentBackground(dialogInterface: DialogInterface) {
        // The cast holds because this listener is only attached to the BottomSheetDialog built in
        // onCreateDialog.
        val bottomSheetDialog = dialogInterface as BottomSheetDialog
        val sheet: FrameLayout? = bottomSheetDialog.findViewById(R.id.design_bottom_sheet)
        
        sheet?.background = ColorDrawable(Color.TRANSPARENT)
    }
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = DialogChangeAppearanceBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseListeners()
    }
    
    private fun setupCloseListeners() {
        // 自动模式点击
        binding.txtAuto.setOnClickListener { selectMode(-1) }
        // At most one of these three checks matches. A saved mode other than -1, 1 or 2 leaves
        // every row without the icon.
        if (currentMode == -1) {
            binding.txtAuto.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null)
        }
        // 明亮模式点击
        binding.txtLight.setOnClickListener { selectMode(1) }
        if (currentMode == 1) {
            binding.txtLight.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null)
        }
        // 黑暗模式点击
        binding.txtDark.setOnClickListener { selectMode(2) }
        if (currentMode == 2) {
            binding.txtDark.setCompoundDrawablesWithIntrinsicBounds(null, null, selectedIcon, null)
        }
        // 点击关闭区域关闭
        binding.viewClose.setOnClickListener {
            dismiss()
        }
    }
    
    /**
     * Choosing the mode already in effect still logs, reapplies and notifies.
     */
    private fun selectMode(mode: Int) {
        // Switching from -1 to 2, for example, logs getCurModeType(-1) as ChangeFrom and
        // getCurModeType(2) as ColorMode.
        FirebaseLogger.logEvent("Setting_ColorMode_Change",
            mapOf("ChangeFrom" to AppearanceManager.getCurModeType(currentMode), "ColorMode" to AppearanceManager.getCurModeType(mode)))

        // 应用选中的主题模式
        AppearanceManager.applyMode(mode)
        
        // 通知监听者更新
        onAppearanceChangeListener?.onAppearanceChanged(mode)
        
        dismiss()
    }
}
