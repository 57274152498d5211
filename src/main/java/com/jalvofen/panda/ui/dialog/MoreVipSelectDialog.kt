/*
 * Shows a bottom sheet listing the AI answer modes that SolveAIModelConfig makes available and
 * reports the user's pick through onSelectClick, together with the VIP flag in effect at that
 * moment. newInstance puts the starting selection and the multi-model switch into the fragment
 * arguments and assigns the callbacks as plain fields. Because they are fields, the callbacks are
 * not restored if the framework recreates the fragment. The framework first runs onCreateDialog,
 * then onCreateView, which sets binding, then onViewCreated, which builds the list. Any call that
 * uses binding, including the public updateUserVipStatus, must come after onCreateView.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.DialogMoreAiSelectBinding

/**
 * 更多 AI 模式选择对话框
 *
 * 以底部抽屉形式弹出，让用户选择 AI 模式。
 */
class MoreVipSelectDialog : BottomSheetDialogFragment() {

    /**
     * Null until onCreateView runs; every later use unwraps it with !!, so touching it before the
     * view exists throws.
     */
    private var binding: DialogMoreAiSelectBinding? = null

    /**
     * The lazy holders read the arguments on first access, and requireArguments throws if
     * newInstance did not set them.
     */
    private val selectTypeLazy = lazy { readSelectType() }
    private val enableMultiModelLazy = lazy { readEnableMultiModel() }

    var onShowListener: (() -> Unit)? = null

    // isVip, mode id
    var onSelectClick: ((Boolean, String) -> Unit)? = null

    var onDismissListener: (() -> Unit)? = null

    // 当前选择的模型 ID
    private var selectedModelId: String? = null

    /**
     * Falls back to MoreAIType.Fennevan when the argument is absent.
     */
    private val selectType: String by selectTypeLazy

    private val enableMultiModel: Boolean by enableMultiModelLazy

    private fun readSelectType(): String {
        return requireArguments().getString(ARGUMENT_SELECT_TYPE, MoreAIType.Fennevan.value)
    }

    private fun readEnableMultiModel(): Boolean {
        return requireArguments().getBoolean(ARGUMENT_ENABLE_MULTI_MODEL, false)
    }

    /**
     * Read from the cache once, when the fragment is constructed; only updateUserVipStatus changes
     * it afterwards.
     */
    private var isVip: Boolean = CacheUtil.isPlusUser()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireContext(), theme)
        dialog.setOnShowListener { onShowDialog(it) }
        return dialog
    }

    /**
     * Makes the sheet's outer container transparent so only the inflated layout's own drawing
     * shows, then notifies the caller.
     */
    private fun onShowDialog(dialogInterface: DialogInterface) {
        (dialogInterface as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
            ?.let {
                it.background = ColorDrawable(Color.TRANSPARENT)
            }
        onShowListener?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogMoreAiSelectBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    /**
     * Any exception from the base dismissal or the listener is printed and swallowed, so
     * dismissing never throws to the caller; if super.onDismiss throws, the listener is skipped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            super.onDismiss(dialog)
            onDismissListener?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecyclerView()
        setupCloseButton()
    }

    private fun setupCloseButton() {
        binding!!.btnClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        // The click handler reads isVip at click time, so a later updateUserVipStatus changes the
        // flag that is passed along.
        val adapter = AIModeAdapter(buildModeItems(), isVip) { mode ->
            selectedModelId = mode.id
            onSelectClick?.invoke(isVip, mode.id)
        }

        binding!!.rvAiModes.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(context)
            // Converts 12dp to pixels; at density 2.75 this gives 33 px.
            val spacing = (12 * resources.displayMetrics.density).toInt()
            // 列表项之间的间距
            addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    // Only the bottom edge is offset, so the last item also gets the gap.
                    outRect.bottom = spacing
                }
            })
        }
        // Re-applies the selection through the adapter: a non-VIP user always ends up on Fennevan,
        // even if selectType named another mode.
        updateUserVipStatus(isVip, selectType)
    }

    /**
     * 构建模式列表数据
     */
    private fun buildModeItems(): List<AIModeItem> {
        // Uses the application context when the fragment is detached, so string lookups still
        // work.
        val ctx = context ?: App.getInstance()

        val supportedTypes = SolveAIModelConfig.availableModelTypes(enableMultiModel)

        return supportedTypes.map { moretype ->
            AIModeItem(
                id = moretype.value,
                title = when (moretype) {
                    MoreAIType.Fennevan -> ctx.getString(R.string.fast_answer)
                    MoreAIType.MultiModel -> ctx.getString(R.string.mode_name_2)
                    MoreAIType.GPT -> ctx.getString(R.string.gpt_5_pro)
                    MoreAIType.Google -> ctx.getString(R.string.gemini_pro)
                    MoreAIType.Claude -> ctx.getString(R.string.claude_max)
                },
                description = when (moretype) {
                    MoreAIType.Fennevan -> ctx.getString(R.string.fast_accurate_visual_master)
                    MoreAIType.MultiModel -> ctx.getString(R.string.mode_desc_2)
                    MoreAIType.GPT -> ctx.getString(R.string.strong_in_math_and_logic)
                    MoreAIType.Google -> ctx.getString(R.string.deep_insightful_cross_domain)
                    MoreAIType.Claude -> ctx.getString(R.string.eloquent_thoughtful_linguist)
                },
                iconResId = when (moretype) {
                    MoreAIType.Fennevan -> R.mipmap.ic_more_ai_solve_get
                    MoreAIType.MultiModel -> R.mipmap.ic_solve_model_multi_model
                    MoreAIType.GPT -> R.mipmap.ic_gpt_white
                    MoreAIType.Google -> R.mipmap.ic_google
                    MoreAIType.Claude -> R.mipmap.ic_claude
                },
                isShowProFeature = !isVip && SolveAIModelConfig.isProModel(moretype.value),
                isSelect = selectType == moretype.value
            )
        }
    }

    /**
     * Stores the new flag and forwards it to the adapter; a non-VIP status forces the Fennevan
     * selection.
     */
    fun updateUserVipStatus(isVip: Boolean, selectType: String) {
        this.isVip = isVip
        (binding!!.rvAiModes.adapter as? AIModeAdapter)?.let {
            it.updateUserVipStatus(isVip, if (isVip) selectType else MoreAIType.Fennevan.value)
        }
    }

    companion object {
        const val ARGUMENT_SELECT_TYPE: String = "selectType"
        const val ARGUMENT_ENABLE_MULTI_MODEL: String = "enableMultiModel"

        /**
         * 创建对话框实例
         * @param selectType 当前选择的 AI 模式类型名称
         */
        fun newInstance(
            selectType: String,
            enableMultiModel: Boolean = false,
            onSelectClick: ((Boolean, String) -> Unit)? = null,
            onDismiss: (() -> Unit)? = null,
            onShowListener: (() -> Unit)? = null
        ): MoreVipSelectDialog {
            // The callbacks are plain fields, unlike the two values stored in the arguments
            // bundle.
            return MoreVipSelectDialog().apply {
                arguments = bundleOf(
                    ARGUMENT_SELECT_TYPE to selectType,
                    ARGUMENT_ENABLE_MULTI_MODEL to enableMultiModel
                )

                this.onSelectClick = onSelectClick
                this.onShowListener = onShowListener
                this.onDismissListener = onDismiss
            }
        }
    }
}
