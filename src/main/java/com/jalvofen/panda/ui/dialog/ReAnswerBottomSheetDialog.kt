/*
 * Shows a full-screen bottom sheet where the user gives feedback on an answer by choosing reason
 * tags, typing a description and attaching up to four images, then sends it to a SubmitListener as
 * a re-answer, a submit, or both. show() puts the ids and type into the arguments and stores the
 * callbacks on the instance. onViewCreated wires the tags, text watcher, image picker and buttons.
 * Every change to tags, text or images runs through refreshCanSubmit, which recomputes the enabled
 * state and the button labels. A keyboard observer shrinks the reasons area against heights
 * captured after the first layout pass, so those heights must be captured before any resizing can
 * happen.
 */
package com.jalvofen.panda.ui.dialog

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.DialogInterface
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.github.boybeak.skbglobal.KeyboardObserver
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.ext.dp
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.databinding.DialogReAnswerBinding
import com.jalvofen.panda.ui.view.FlexTagData
import com.jalvofen.panda.ui.view.TextFlexboxLayout

/**
 * Bottom sheet fragment that also receives keyboard height changes through
 * KeyboardObserver.Callback; its lifecycle runs from onViewCreated, which sets everything up, to
 * onDismiss, which tears the observer down.
 */
class ReAnswerBottomSheetDialog : BaseDialogFragment<DialogReAnswerBinding>(), KeyboardObserver.Callback {
    companion object {
        private const val ARG_QUESTION_ID = "arg_qid"
        private const val ARG_ANSWER_ID = "arg_answer_id"
        private const val ARG_SUBMIT_TYPE = "arg_submit_type"

        /**
         * @param submitType 0: "重新解答" (Re-answer), 1: "提交并重新作答" (Submit and Re-answer), 2: "提交"(Submit only)
         */
        fun show(
            host: FragmentActivity,
            questionId: String,
            answerId: String,
            submitType: Int,
            onSubmitListener: SubmitListener? = null,
            onShowListener: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null
        ) {
            // The question id, answer id and submit type go into the arguments bundle, while the
            // three callbacks are plain fields set only on this instance.
            val dlg = ReAnswerBottomSheetDialog()
            dlg.arguments = bundleOf(
                ARG_QUESTION_ID to questionId,
                ARG_ANSWER_ID to answerId,
                ARG_SUBMIT_TYPE to submitType
            )
            dlg.showCallback = onShowListener
            dlg.dismissCallback = onDismiss
            dlg.submitListener = onSubmitListener
            dlg.show(host.supportFragmentManager, "ReAnswerDialog")
        }
    }

    // 提交点击回调
    private var submitListener: SubmitListener? = null

    /**
     * Read lazily from the arguments on first use; a missing argument yields an empty string
     * rather than null.
     */
    private val questionId: String by lazy {
        requireArguments().getString(ARG_QUESTION_ID).orEmpty()
    }
    private val answerId: String by lazy {
        requireArguments().getString(ARG_ANSWER_ID).orEmpty()
    }

    /**
     * 显示回调
     */
    private var showCallback: (() -> Unit)? = null
    /**
     * Invoked from onDismiss, only after super.onDismiss has returned without throwing.
     */
    private var dismissCallback: (() -> Unit)? = null

    // 添加图片上限
    private val MAX_IMAGES = 4
    // 键盘观察者
    private var observer: KeyboardObserver? = null
    // 提交类型: 0 = "重新解答" (Re-answer), 1 = "提交并重新作答" (Submit and Re-answer), 2 = "提交"(Submit only)
    private var preferences: Int = 0

    /**
     * Assigned in bindImages; the picker results call imageAdapter, so those results depend on
     * bindImages having run first.
     */
    private lateinit var imageAdapter: ReAnswerImageAdapter
    /**
     * Single source of truth for attached images; the adapter is handed this same list on every
     * change, and the picker paths keep its size at or below MAX_IMAGES.
     */
    private val selectedImageUris: ArrayList<Uri> = ArrayList()
    private var enabledBg = Color.parseColor("#0078FF")
    private var enabledTextClr = Color.parseColor("#ffffff")
    private var enabledSubmitTextClr = Color.parseColor("#007aff")

    // 原始布局高度
    private var rootViewHeight = -1
    /**
     * A value of -1 means not yet measured; the keyboard-shown branch returns early while
     * rootViewHeight is still at or below zero.
     */
    private var sheetViewHeight = -1
    private var reasonsViewHeight = -1
    // ! 只能在Fragment的生命周期内使用
    private val multiPhotoPicker = registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris -> onImagesPicked(uris) }
    /**
     * Both launchers are registered during construction, before the fragment is created, as the
     * Activity Result API requires; each result is routed to the matching onImage(s)Picked
     * handler.
     */
    private val singlePhotoPicker = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri -> onImagePicked(uri) }
    // Tag 列表下方距离键盘最小距离
    private val tagsSpace by lazy { 24.dp }
    // 展开键盘时原因列表的最小展开高度
    private val minReasonsViewHeight by lazy { 70.dp }

    override fun initializeViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogReAnswerBinding {
        return DialogReAnswerBinding.inflate(inflater, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener and callbacks are not saved with the state, so a sheet the system brings
        // back after a rotation or process death would close on submit without sending anything;
        // it is closed instead.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun isFullScreen(): Boolean {
        return true
    }

	/**
	 * Unregisters and drops the keyboard observer before the dismiss completes; any exception is
	 * swallowed, so if an earlier step throws, dismissCallback does not run.
	 */
	override fun onDismiss(dialog: DialogInterface) {
		try {
			observer?.unwatch()
			observer?.removeCallback(this)
            observer = null
			super.onDismiss(dialog)
			dismissCallback?.invoke()
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

    /**
     * A height of 0 means the keyboard is hidden, which restores the reasons area; any other value
     * shrinks it.
     */
    override fun onKeyboardHeightChanged(height: Int) {
        LogUtils.debugInfo("监听软键盘显示，高度更改：$height")
        if (height == 0) {
            adjustReasonsHeightForKeyboard(0, false)
        } else {
            adjustReasonsHeightForKeyboard(height, true)
        }
    }

    /**
     * Shrinks the reasons area so the sheet plus keyboard fits the root. For example, with root
     * 800, sheet 600, tagsSpace 72 and keyboard 300 px, the needed height is 972 and delta is 172.
     * A reasons height of 400 becomes 228, but never less than minReasonsViewHeight.
     */
    private fun adjustReasonsHeightForKeyboard(keyboardHeight: Int,isShowKeyboard:Boolean) {
        activity?.let {
            if(!it.isFinishing){
                // 展开键盘适配 ------------------------
                if(isShowKeyboard){
                    // 尚未获取原始布局高度时不处理
                    if (rootViewHeight <= 0) return
                    // 键盘显示时弹框所需的总高度
                    val currentSheetHeight = sheetViewHeight + tagsSpace + keyboardHeight
                    // 键盘展开已超出原始页面高度
                    if (currentSheetHeight > rootViewHeight) {
                        // 超出的高度
                        val delta = currentSheetHeight - rootViewHeight
                        // 将原来的高度(初始则使用原始)减去delta
                        val targetHeight = (binding.layoutReasons.height.takeIf { h -> h > 0 } ?: reasonsViewHeight) - delta
                        val params = binding.layoutReasons.layoutParams
                        val newHeight = targetHeight.coerceAtLeast(minReasonsViewHeight)
                        // The layout params are reassigned only when the height really changes,
                        // which avoids a needless relayout on repeated callbacks.
                        if (params.height != newHeight) {
                            params.height = newHeight
                            binding.layoutReasons.layoutParams = params
                        }
                        // 恢复滚动
                        binding.layoutReasons.isVerticalScrollBarEnabled = true
                        // 键盘默认聚焦底部
                        binding.layoutReasons.post { scrollLayoutToBottom() }
                    }
                } else { // 键盘隐藏还原 ------------------------
                    // When the keyboard hides, the height captured at first layout is restored.
                    val params = binding.layoutReasons.layoutParams
                    params.height = reasonsViewHeight
                    binding.layoutReasons.layoutParams = params
                }
            }
        }
    }

    private fun scrollLayoutToBottom(){
        binding.layoutReasons.fullScroll(View.FOCUS_DOWN)
    }

    /**
     * Records the measured heights of the root, the sheet and the reasons area; these are the
     * baseline for all later keyboard adjustments.
     */
    private fun captureDefaultDialogLayout(){
        activity?.let {
            if (isAdded) {
                rootViewHeight = binding.layoutRoot.height
                sheetViewHeight = binding.sheetRoot.height
                reasonsViewHeight = binding.layoutReasons.height
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 初始化实际尺寸
        binding.layoutRoot.post {
            captureDefaultDialogLayout()
        }
        // TODO: 获取外层传入的类型
        preferences = 2
        bindCloseButton()
        val tfl = binding.viewReasons
        setupReasonTags(tfl)
        observeInput()
        bindImages()
        setupButtons()
        // The first refresh leaves both buttons disabled, because no tag, text or image exists
        // yet.
        refreshCanSubmit()
        showCallback?.invoke()
        binding.layoutRoot.clickNoRepeat {
            onRootClick()
        }
        // 仅在存在有效宿主时启用键盘监听
        activity?.let { host ->
            if (!host.isFinishing && !host.isDestroyed) {
                // The observer is only created while the host activity is alive, and onDismiss
                // releases it again.
                observer = KeyboardObserver.create(host, false)
                observer?.watch()
                observer?.addCallback(this)
            }
        }
    }

    /**
     * Both submit controls share one enabled state. The primary button's background is a shape
     * drawable, and the new solid color appears only after intoBackground() rebuilds it.
     */
    private fun updateBtnStatus(canSubmit:Boolean) {
        val act = activity ?: return
        // Styles
        val disabledText = ContextCompat.getColor(act, R.color.color_btn_text_disable)
        val disabledBg = ContextCompat.getColor(act, R.color.btn_bg_disable)
        binding.btnPrimary.isEnabled = canSubmit
        binding.tvSubmit.isEnabled = canSubmit
        val desiredBg = if (canSubmit) enabledBg else disabledBg
        val desiredTextPrimary = if (canSubmit) enabledTextClr else disabledText
        val desiredTextSubmit = if (canSubmit) enabledSubmitTextClr else disabledText
        binding.btnPrimary.shapeDrawableBuilder.setSolidColor(desiredBg)
        binding.btnPrimary.shapeDrawableBuilder.intoBackground()
        binding.btnPrimary.setTextColor(desiredTextPrimary)
        binding.tvSubmit.setTextColor(desiredTextSubmit)
    }


    /**
     * Sets the visibility of controls for the submit type. The click handlers read the tags, text
     * and images at click time, not when they are set up.
     */
    private fun setupButtons() {
        when (preferences) {
            0 -> { // Re-answer
                binding.tvSubmit.visibility = View.GONE
                getString(R.string.re_answer_button)
            }
            1 -> { // Submit + Re-answer
                binding.tvSubmit.visibility = View.VISIBLE
                getString(R.string.submit_and_re_answer)
            }
            else -> { // Submit only
                binding.tvSubmit.visibility = View.GONE
                binding.ivAddImg.visibility = View.GONE
                binding.rvImages.visibility = View.GONE
                getString(R.string.submit)
            }
        }
        // 弹框按钮事件
        binding.btnPrimary.clickNoRepeat {
            val reasons = binding.viewReasons.selectedTags.map { it.text.toString() }
            val desc = binding.etInput.text?.toString()?.trim().orEmpty()
            val selectedPackage = binding.viewReasons.selectedTagDataList
                .filter { it?.isReAnswer == true }
            // Re-checks content even though the button should already be disabled, so an empty
            // submission is never sent.
            if (!hasSubmittableContent(reasons, desc)) return@clickNoRepeat
            when (preferences) {
                0 -> {
                    // 重新解答
                    submitListener?.onReAnswer(questionId, reasons, desc, selectedImageUris)
                }
                1 -> {
                    // 提交并重新作答
                    if (hasReAnswerContent(selectedPackage, desc)) {
                        submitListener?.onSubmitAndReAnswer(questionId, reasons, desc, selectedImageUris)
                    } else { // 提交时未携带标记
                        submitListener?.onSubmitOnly(questionId, reasons, desc, selectedImageUris)
                        // Track submit-only event when no reanswer content
                        FirebaseLogger.logEvent(
                            "Feedback_Submit_Only",
                            buildFeedbackParams(reasons, desc)
                        )
                    }
                }
                else -> {
                    // 提交
                    submitListener?.onSubmitOnly(questionId, reasons, desc, selectedImageUris)
                    // Track submit-only event
                    FirebaseLogger.logEvent(
                        "Feedback_Submit_Only",
                        buildFeedbackParams(reasons, desc)
                    )
                }
            }
            // Dismisses after the listener call in every branch; an early return from the content
            // guard leaves the sheet open.
            dismissAllowingStateLoss()
        }

        // 重新解答仅提交事件
        binding.tvSubmit.clickNoRepeat {
            val reasons = binding.viewReasons.selectedTags.map { it.text.toString() }
            val desc = binding.etInput.text?.toString()?.trim().orEmpty()
            if (!hasSubmittableContent(reasons, desc)) return@clickNoRepeat
            submitListener?.onSubmitOnly(questionId, reasons, desc, selectedImageUris)
            // Track submit-only event
            FirebaseLogger.logEvent(
                "Feedback_Submit_Only",
                buildFeedbackParams(reasons, desc)
            )
            dismissAllowingStateLoss()
        }
    }

    // 反馈事件的统计参数
    private fun buildFeedbackParams(reasons: List<String>, desc: String): Map<String, Any> {
        // picCount is read from selectedImageUris when the event is built, so it matches the
        // images sent to the listener.
        return mapOf(
            "questionId" to questionId,
            "answerId" to answerId,
            "selectedTags" to reasons.joinToString(","),
            "Description" to desc,
            "picCount" to selectedImageUris.size
        )
    }

    private fun bindCloseButton() {
        binding.btnClose.setOnClickListener {
            onCloseClick()
        }
    }

    private fun onCloseClick() {
        dismissAllowingStateLoss()
    }

    private fun bindImages() {
        // When the system photo picker is unavailable, a toast explains this and the picker is
        // launched 500 ms later anyway. The androidx contract then falls back to a document
        // chooser. isAdded is re-checked because the fragment may be gone by then.
        binding.ivAddImg.clickNoRepeat(1000) {
            // 检查设备是否支持 PhotoPicker
            if (!ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(appContext)) {
                ToastUtils.showShort(StringUtils.getString(R.string.toast_select_pic_not_picker))
                binding.ivAddImg.postDelayed({
                    if (activity != null && isAdded) launchImagePicker()
                }, 500)
            } else {
                launchImagePicker()
            }
        }
        // The remove callback deletes the uri from the shared list and resubmits it. It then
        // refreshes the buttons and may show the add icon again, because the count just dropped
        // below the limit.
        imageAdapter = ReAnswerImageAdapter { uri ->
            selectedImageUris.remove(uri)
            imageAdapter.submit(selectedImageUris)
            // 图片被删除后，重新判断提交按钮的启用状态
            refreshCanSubmit()
            // 图片减少会满足“放加号”的条件
            maybeHideAddIcon()
        }
        // Images are shown as a single horizontal row.
        binding.rvImages.layoutManager = LinearLayoutManager(binding.rvImages.context, LinearLayoutManager.HORIZONTAL, false)
        binding.rvImages.adapter = imageAdapter
    }

    private fun observeInput() {
        binding.etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Runs on every keystroke, so button state and labels follow the description live.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                refreshCanSubmit()
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun maybeHideAddIcon() {
        // The add icon is hidden only at exactly MAX_IMAGES; the pickers never push the count past
        // it.
        val reachedLimit = selectedImageUris.size == MAX_IMAGES
        binding.ivAddImg.visibility = if (reachedLimit) View.GONE else View.VISIBLE
    }

    private fun setupReasonTags(tfl: TextFlexboxLayout) {
        // The seven base tags are built with true and the two extra tags with false. Only tags
        // whose isReAnswer is true count as re-answer content in hasReAnswerContent.
        val list = mutableListOf(
            FlexTagData(tfl.context.getString(R.string.wrong_answer), true),
            FlexTagData(tfl.context.getString(R.string.incomplete_answer), true),
            FlexTagData(tfl.context.getString(R.string.poor_formatting), true),
            FlexTagData(tfl.context.getString(R.string.too_complex), true),
            FlexTagData(tfl.context.getString(R.string.lacks_detail), true),
            FlexTagData(tfl.context.getString(R.string.too_much_detail), true),
            FlexTagData(tfl.context.getString(R.string.missing_graph), true)
        )
        // Types 1 and 2 get two extra reasons, which are shown only when not re-answering.
        if (preferences != 0) { // 提交类型额外的原因
            list += FlexTagData(tfl.context.getString(R.string.slow), false)
            list += FlexTagData(tfl.context.getString(R.string.too_many_ads), false)
        }
        tfl.setTags(list)
        tfl.setOnTagChangeListener {
            refreshCanSubmit()
        }
    }

    private fun launchImagePicker() {
        // The choice of picker follows from the free slots. With 1 image attached, remaining is 3
        // and the multi picker opens with maxItems 3. With 3 attached, remaining is 1 and the
        // single picker opens.
        val remaining = MAX_IMAGES - selectedImageUris.size
        if (remaining <= 0) {
            ToastUtils.showShort(StringUtils.getString(R.string.toast_max_4_pic))
            return
        }
        try {
            if (remaining > 1) {
                val multiReq = PickVisualMediaRequest.Builder()
                    .setMaxItems(remaining)
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
                multiPhotoPicker.launch(multiReq)
            } else {
                val singleReq = PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
                singlePhotoPicker.launch(singleReq)
            }
            // 跳转选图时跳过下一次开屏广告
            AppOpenAdHotStartHandler.setSkipNextShow("跳转选择图片")
        } catch (e: Exception) {
            ToastUtils.showShort(R.string.try_again)
        }
    }

    private fun onImagesPicked(newUris: List<Uri>) {
        if (newUris.isEmpty()) return
        // Trims the result to the free slots: with 2 attached and 3 picked, allowed is 2 and the
        // third uri is dropped.
        val allowed = (MAX_IMAGES - selectedImageUris.size).coerceAtLeast(0)
        val toAdd = newUris.take(allowed)
        selectedImageUris.addAll(toAdd)
        imageAdapter.submit(selectedImageUris)
        refreshCanSubmit()
        maybeHideAddIcon()
    }

    private fun onImagePicked(uri: Uri?) {
        // A null uri means the user cancelled, so nothing changes.
        if (uri != null) {
            selectedImageUris.add(uri)
            imageAdapter.submit(selectedImageUris)
            refreshCanSubmit()
            maybeHideAddIcon()
        }
    }

    private fun onRootClick() {
        dismissAllowingStateLoss()
    }

    /**
     * Recomputes the enabled state and labels from the current tags, text and images. hasReAnswer
     * only matters for type 1.
     */
    private fun refreshCanSubmit() {
        val reasons = binding.viewReasons.selectedTags.map { it.text.toString() }
        val desc = binding.etInput.text?.toString()?.trim().orEmpty()
        val canSubmit = hasSubmittableContent(reasons, desc)

        val selectedPackage = binding.viewReasons.selectedTagDataList
            .filter { it?.isReAnswer == true }
        val hasReAnswer = hasReAnswerContent(selectedPackage, desc)

        updateBtnStatus(canSubmit)

        when (preferences) {
            0 -> {
                binding.tvSubmit.visibility = View.GONE
                binding.btnPrimary.text = getString(R.string.re_answer_button)
            }
            1 -> {
                // With nothing entered yet, type 1 still advertises "submit and re-answer". With
                // only non-re-answer content, the label becomes "submit" and tvSubmit goes
                // INVISIBLE, which keeps its space so the layout does not jump.
                if (!canSubmit || hasReAnswer) {
                    binding.tvSubmit.visibility = View.VISIBLE
                    binding.btnPrimary.text = getString(R.string.submit_and_re_answer)
                } else {
                    binding.tvSubmit.visibility = View.INVISIBLE
                    binding.btnPrimary.text = getString(R.string.submit)
                }
            }
            else -> {
                // For submit-only, the image row and add icon are hidden again on every refresh,
                // so maybeHideAddIcon cannot bring the icon back.
                binding.tvSubmit.visibility = View.GONE
                binding.rvImages.visibility = View.GONE
                binding.ivAddImg.visibility = View.GONE
                binding.btnPrimary.text = getString(R.string.submit)
            }
        }
    }

    // 当选择"提交并重新作答"时，判定是否为“仅提交”。否则视为“提交并重新作答”
    private fun hasReAnswerContent(
        selectedPackage: List<FlexTagData?>,
        desc: String
    ): Boolean {
        // Differs from hasSubmittableContent only in that it counts just the tags filtered by
        // isReAnswer.
        return selectedPackage.isNotEmpty() || desc.isNotBlank() || selectedImageUris.isNotEmpty()
    }

    // 是否有被选中的标签/内容/图片（统一提交是否可点击的判定）
    private fun hasSubmittableContent(
        reasons: List<String>,
        desc: String
    ): Boolean {
        // Any one of a selected tag, non-blank trimmed text or an attached image is enough to
        // enable submission.
        return reasons.isNotEmpty() || desc.isNotBlank() || selectedImageUris.isNotEmpty()
    }

}
