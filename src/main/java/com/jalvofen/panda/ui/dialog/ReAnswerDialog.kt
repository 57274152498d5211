/*
 * Shows a bottom sheet of other answer models for a question and passes the id of the tapped model
 * to a callback supplied by the caller. The current model and Fennevan are always left out of the
 * list. newInstance stores the current model id, the question id and the multi-model flag as
 * arguments, and lazy properties read them back once the fragment is running. onViewCreated reads
 * the cached Plus status, builds the list, wires the close button and subscribes to the
 * "vip_buy_status" event. A purchase event re-reads the cache and rebuilds the list, and onDismiss
 * removes that subscription before calling the dismiss callback.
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.DialogSolveReanswerBinding

class ReAnswerDialog : BottomSheetDialogFragment() {

    // 必要的点击事件
    var onModelSelectClick: ((String) -> Unit)? = null
    /**
     * Called from onDismiss after the fragment's own dismissal handling, however the sheet was
     * closed.
     */
    var onDismissListener: (() -> Unit)? = null

    private var _binding: DialogSolveReanswerBinding? = null
    /**
     * Throws until onCreateView has run, so all view access starts in onViewCreated.
     */
    private val binding get() = _binding!!

    // 接收的数据
    private val currentModelId: String by lazy {
        // Falls back to Fennevan's value when the argument is missing; since Fennevan is always
        // filtered out, the list then shows every other available model.
        requireArguments().getString(ARGUMENT_CURRENT_MODEL_ID, MoreAIType.Fennevan.value)
    }
    private val questionId by lazy {
        requireArguments().getString(ARGUMENT_CURRENT_QUESTION_ID, "")
    }
    // 是否启用多模型
    private val multiModelEnabled by lazy {
        // Passed to SolveAIModelConfig.availableModelTypes, so it decides which model types can
        // appear at all.
        requireArguments().getBoolean(ARGUMENT_ENABLE_MULTI_MODEL, false)
    }
    // 选中的模型
    private var selectedModelId: String? = null

    /**
     * Kept so refreshModelList can push a rebuilt list into the same adapter instead of creating a
     * new one.
     */
    private var adapter: ReAnswerModelAdapter? = null

    // Client 是否是 Pro Client
    private var isPlusUser = CacheUtil.isPlusUser()
    /**
     * Held so onDismiss can detach the exact observer that observeVipStatus registered.
     */
    private var vipStatusObserver: Observer<Boolean>? = null

    companion object {

        /**
         * These keys are shared by newInstance and the lazy getters; renaming one side only makes
         * the getter return its default.
         */
        const val ARGUMENT_CURRENT_MODEL_ID = "currentModelId"
        const val ARGUMENT_CURRENT_QUESTION_ID = "questionId"
        const val ARGUMENT_ENABLE_MULTI_MODEL = "enableMultiModel"

        /**
         * Only the three values go into the Bundle; the callbacks are kept in this instance's
         * properties.
         */
        fun newInstance(currentModelId: String, questionId: String, enableMultiModel: Boolean = false, onModelSelectClick: ((String) -> Unit)? = null, onDismiss: (() -> Unit)? = null): ReAnswerDialog {
            return ReAnswerDialog().apply {
                this.arguments = Bundle().apply {
                    putString(ARGUMENT_CURRENT_MODEL_ID, currentModelId)
                    putString(ARGUMENT_CURRENT_QUESTION_ID, questionId)
                    putBoolean(ARGUMENT_ENABLE_MULTI_MODEL, enableMultiModel)
                }


                this.onModelSelectClick = onModelSelectClick
                this.onDismissListener = onDismiss
            }
        }
    }


    private fun initData() {
        // Read again here because the field initializer ran when the fragment was constructed,
        // which may be well before the view exists.
        isPlusUser = CacheUtil.isPlusUser()

    }

    private fun setupCloseButton() {
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    private fun setupRecyclerView() {
        val modelItems = buildModelItems(currentModelId)
        // The click handler records the choice and forwards the id; it does not close the sheet.
        adapter = ReAnswerModelAdapter(modelItems, isPlusUser) { item ->
            selectedModelId = item.id
            onModelSelectClick?.invoke(item.id)
        }

        binding.rvModels.apply {
            adapter = this@ReAnswerDialog.adapter
            layoutManager = LinearLayoutManager(context)
            // Converts 8dp to pixels and truncates, so a density of 2.75 gives 22px.
            val spacing = (8 * resources.displayMetrics.density).toInt()
            addItemDecoration(ModelItemDecoration(spacing))
        }
    }

    /**
     * The context falls back to App.instance when the fragment is not attached. isPro can be true
     * only for a non-Plus user, so a Plus user never gets a row with isPro set.
     */
    private fun buildModelItems(currentModelId: String): List<ReAnswerModelItem> {
        // 排除当前模型和 Fennevan
        return SolveAIModelConfig.availableModelTypes(multiModelEnabled)
            .filter { it.value != currentModelId && it != MoreAIType.Fennevan }
            .map { moreAIType ->
                ReAnswerModelItem(
                    id = moreAIType.value,
                    title = when(moreAIType) {
                        // Each when is an exhaustive expression, so every new MoreAIType value
                        // needs a branch in all three.
                        MoreAIType.Fennevan -> (context ?: App.instance).getString(R.string.fast_answer)
                        MoreAIType.MultiModel -> (context ?: App.instance).getString(R.string.mode_name_2)
                        MoreAIType.GPT -> (context ?: App.instance).getString(R.string.gpt_5_pro)
                        MoreAIType.Google -> (context ?: App.instance).getString(R.string.gemini_pro)
                        MoreAIType.Claude -> (context ?: App.instance).getString(R.string.claude_max)
                    },
                    description = when(moreAIType) {
                        MoreAIType.Fennevan -> (context ?: App.instance).getString(R.string.fast_accurate_visual_master)
                        MoreAIType.MultiModel -> (context ?: App.instance).getString(R.string.mode_desc_2)
                        MoreAIType.GPT -> (context ?: App.instance).getString(R.string.strong_in_math_and_logic)
                        MoreAIType.Google -> (context ?: App.instance).getString(R.string.deep_insightful_cross_domain)
                        MoreAIType.Claude -> (context ?: App.instance).getString(R.string.eloquent_thoughtful_linguist)
                    },
                    iconResId = when(moreAIType) {
                        MoreAIType.Fennevan -> R.mipmap.ic_more_ai_solve_get
                        MoreAIType.MultiModel -> R.mipmap.ic_solve_model_multi_model
                        MoreAIType.GPT -> R.mipmap.ic_gpt
                        MoreAIType.Google -> R.mipmap.ic_google
                        MoreAIType.Claude -> R.mipmap.ic_claude
                    },
                    isShowProFeature = !isPlusUser && SolveAIModelConfig.isProModel(moreAIType.value)
                )
            }
    }


    /**
     * Rebuilds with the updated isPlusUser, so each row's isPro flag matches the new status.
     */
    private fun refreshModelList() {
        val modelItems = buildModelItems(currentModelId)
        adapter?.updateModelList(modelItems, isPlusUser)
    }

    private fun observeVipStatus() {
        // Only true events do anything, and the cache, not the event value, decides the new
        // status; the list is rebuilt only when that status really changed, so repeated events are
        // cheap.
        val observer = Observer<Boolean> { isPlusNow ->
            if (isPlusNow) {
                val latestIsPlus = CacheUtil.isPlusUser()
                if (latestIsPlus != isPlusUser) {
                    isPlusUser = latestIsPlus
                    refreshModelList()
                }
            }
        }
        vipStatusObserver = observer
        // Tied to this fragment's lifecycle, and also removed by hand in onDismiss.
        LiveEventBus.get("vip_buy_status", Boolean::class.java).observe(this, observer)
    }

    /**
     * Every dismiss, the close button included, goes through dismissAllowingStateLoss, so closing
     * after the state is saved does not throw; any other exception is only logged.
     */
    override fun dismiss() {
        try {
            dismissAllowingStateLoss()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callbacks are not saved with the state, so a sheet the system brings back after a
        // rotation or process death could not act on a tap; it is closed instead.
        if (savedInstanceState != null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the fragment's theme. The show listener clears the background of the Material sheet
        // container so that the layout's own background is what shows.
        return BottomSheetDialog(requireContext(), theme).apply {
            setOnShowListener { dialog ->
                val bottomSheetDialog = dialog as BottomSheetDialog

                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    ?.background = ColorDrawable(Color.TRANSPARENT)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the dialog fragment adds the view itself.
        _binding = DialogSolveReanswerBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        try {
            // Unsubscribing first stops a late purchase event from rebuilding the list of a closed
            // sheet.
            vipStatusObserver?.let {
                LiveEventBus.get("vip_buy_status", Boolean::class.java).removeObserver(it)
            }
            vipStatusObserver = null

            // super runs before the caller's listener; an exception in this block is only logged,
            // and the listener may then be skipped.
            super.onDismiss(dialog)
            onDismissListener?.invoke()

        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initData sets isPlusUser before setupRecyclerView passes it to the
        // adapter and uses it for isPro.
        initData()

        // 初始化模型列表
        setupRecyclerView()

        // 设置关闭按钮
        setupCloseButton()

        // 订阅全局 Plus 状态变化
        observeVipStatus()
    }

    private class ModelItemDecoration(private val spacing: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Finds the adapter position of the last item; other layout managers give -1, which
            // matches no view, so every item then gets spacing.
            val lastPosition = when (parent.layoutManager) {
                is LinearLayoutManager, is StaggeredGridLayoutManager -> state.itemCount - 1
                else -> -1
            }

            // Only the item at that position gets no bottom gap; every other item is followed by
            // the spacing.
            val isLastItem = lastPosition == parent.getChildAdapterPosition(view)

            outRect.bottom = if (isLastItem) {
                0
            } else {
                spacing
            }
        }
    }



}
