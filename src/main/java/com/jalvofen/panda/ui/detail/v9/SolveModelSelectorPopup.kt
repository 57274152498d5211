/*
 * Shows a full-width popup listing model options in two groups: models already generated or now
 * solving, then all the others. Each row shows an icon, a title, a label, a check mark on the
 * current model and an optional Pro or trial tag. The rows are built once in `init`, and
 * `updateVipState` clears and rebuilds them when the tag flags change. `showPoPTo` anchors the
 * window below a view. A row tap goes to `onModelSelected` without closing the popup, and every
 * way of dismissing it reaches `onDismissed` through the window's dismiss listener.
 */
package com.jalvofen.panda.ui.detail.v9

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.blankj.utilcode.util.ConvertUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.databinding.ItemSolveModelSelectorRowBinding
import com.jalvofen.panda.databinding.ViewSolveModelSelectorPopupBinding

/**
 * Only `showProTag` and `showTrialTag` can change after construction. The current model, generated
 * set and solving state stay fixed for the popup's life, so showing a changed state needs a new
 * instance.
 */
class SolveModelSelectorPopup(
    private val context: Context,
    private val options: List<ModelOption>,
    private val currentModelId: String,
    private val generatedModelIds: Set<String>,
    private val isSolving: Boolean,
    private val solvingModelId: String?,
    private var showProTag: Boolean,
    private var showTrialTag: Boolean,
    private val onModelSelected: (ModelOption) -> Unit,
    private val onDismissed: () -> Unit
) {
    private val binding = ViewSolveModelSelectorPopupBinding.inflate(LayoutInflater.from(context))
    /**
     * The fourth argument makes the window focusable, so it takes key events such as back. With
     * the transparent background and outside touch enabled, a tap outside the window also closes
     * it.
     */
    private val popupWindow = PopupWindow(
        binding.root,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT,
        true
    ).apply {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        elevation = ConvertUtils.dp2px(24f).toFloat()
        // This runs for every dismissal: overlay tap, outside tap, back press, or an explicit
        // `dismiss()`.
        setOnDismissListener { onDismissed() }
    }

    init {
        // Tapping the overlay closes the popup. The card's empty listener makes the card
        // clickable, so touches on it are consumed and not handled by the views behind it.
        binding.modelSelectorOverlay.setOnClickListener { dismiss() }
        binding.modelSelectorCard.setOnClickListener { }
        // `binding` and `popupWindow` are initialised before this block runs, so the rows can be
        // built here.
        refreshContent()
    }

    val isShowing: Boolean
        get() = popupWindow.isShowing

    /**
     * Puts the card at the top centre of its frame, then drops the window 12dp below the target
     * view.
     */
    fun showPoPTo(targetView: View) {
        val params = binding.modelSelectorCard.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        binding.modelSelectorCard.layoutParams = params
        popupWindow.showAsDropDown(targetView, 0, ConvertUtils.dp2px(12f))
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    /**
     * Both flags must be stored before `refreshContent()`, because `bindModelTag` reads the
     * fields.
     */
    fun updateVipState(showProTag: Boolean, showTrialTag: Boolean) {
        this.showProTag = showProTag
        this.showTrialTag = showTrialTag
        refreshContent()
    }

    /**
     * Clearing first lets this run again without duplicating rows. Example: options A, B, C with
     * generated {A} and solving C. This gives available [A, C] and unavailable [B], so the layout
     * is header, A, C, divider, header, B.
     */
    private fun refreshContent() {
        binding.modelSelectorContent.removeAllViews()
        // Models already generated or currently solving are listed first, the rest below
        val availableModels = options.filter { generatedModelIds.contains(it.id) || it.id == solvingModelId }
        val unavailableModels = options.filterNot { generatedModelIds.contains(it.id) || it.id == solvingModelId }

        if (availableModels.isNotEmpty()) {
            addSection(context.getString(R.string.solution_try_again_3), availableModels, disabled = false)
        }
        // The divider appears only when both sections have rows.
        if (availableModels.isNotEmpty() && unavailableModels.isNotEmpty()) {
            addDivider()
        }
        if (unavailableModels.isNotEmpty()) {
            // Only this section can be greyed out, and only while `isSolving` is true. The first
            // section is always drawn enabled.
            addSection(context.getString(R.string.solution_try_again_4), unavailableModels, disabled = isSolving)
        }
    }

    private fun addSection(title: String, models: List<ModelOption>, disabled: Boolean) {
        binding.modelSelectorContent.addView(
            TextView(context).apply {
                text = title
                setTextColor(ContextCompat.getColor(context, R.color.color_text_secondary))
                textSize = 14f
                includeFontPadding = true
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                leftMargin = ConvertUtils.dp2px(20f)
                rightMargin = ConvertUtils.dp2px(20f)
            }
        )

        models.forEachIndexed { index, model ->
            binding.modelSelectorContent.addView(
                createModelRow(model, disabled),
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // The first row sits 16dp under its header, and each later row 32dp under the
                    // previous one.
                    topMargin = ConvertUtils.dp2px(if (index == 0) 16f else 32f)
                }
            )
        }
    }

    /**
     * The height of 1 is a raw pixel, not dp, so the line stays one pixel thin on any density.
     */
    private fun addDivider() {
        binding.modelSelectorContent.addView(
            View(context).apply {
                setBackgroundColor(ContextCompat.getColor(context, R.color.color_divider))
            },
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                1
            ).apply {
                leftMargin = ConvertUtils.dp2px(20f)
                rightMargin = ConvertUtils.dp2px(20f)
                topMargin = ConvertUtils.dp2px(24f)
                bottomMargin = ConvertUtils.dp2px(24f)
            }
        )
    }

    private fun createModelRow(model: ModelOption, disabled: Boolean): View {
        val rowBinding = ItemSolveModelSelectorRowBinding.inflate(
            LayoutInflater.from(context),
            binding.modelSelectorContent,
            false
        )
        rowBinding.ivModelIcon.setImageResource(model.iconResId)
        // Only the GPT icon gets a tint. Other icons get `null` so they draw in their own colours.
        if (model.id == MoreAIType.GPT.value) {
            rowBinding.ivModelIcon.imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(context, R.color.iv_back_tint))
        } else {
            rowBinding.ivModelIcon.imageTintList = null
        }
        rowBinding.tvModelTitle.text = model.title
        rowBinding.tvModelDescription.text = model.aiLabel
        // The check mark follows `currentModelId` alone, whichever section the row is in.
        rowBinding.ivModelCheck.isVisible = model.id == currentModelId
        bindModelTag(rowBinding, model)
        // `disabled` changes only alpha and text colours here; the click listener below is
        // attached either way.
        rowBinding.ivModelIcon.alpha = if (disabled) 0.35f else 1f
        rowBinding.tvModelTitle.setTextColor(
            ContextCompat.getColor(
                context,
                if (disabled) R.color.color_btn_text_disable else R.color.color_text_primary
            )
        )
        rowBinding.tvModelDescription.setTextColor(
            ContextCompat.getColor(
                context,
                if (disabled) R.color.color_btn_text_disable else R.color.color_text_secondary
            )
        )
        rowBinding.modelRowRoot.setOnClickListener {
            onModelSelected(model)
        }
        return rowBinding.root
    }

    private fun bindModelTag(rowBinding: ItemSolveModelSelectorRowBinding, model: ModelOption) {
        // The tag shows only when the model is a pro feature and `showProTag` is true; otherwise
        // it is hidden.
        if (!model.isProFeature || !showProTag) {
            rowBinding.tvModelTag.isVisible = false
            return
        }

        rowBinding.tvModelTag.isVisible = true
        // `showTrialTag` picks only the text. Both branches use the same white text, fill colour
        // and 8dp radius.
        if (showTrialTag) {
            rowBinding.tvModelTag.text = context.getString(R.string.free_trial)
            rowBinding.tvModelTag.setTextColor(Color.WHITE)
            rowBinding.tvModelTag.shapeDrawableBuilder.setSolidColor(Color.parseColor("#FF5C31"))
                .setRadius(ConvertUtils.dp2px(8f).toFloat())
                .intoBackground()
        } else {
            rowBinding.tvModelTag.text = context.getString(R.string.pro)
            rowBinding.tvModelTag.setTextColor(Color.WHITE)
            rowBinding.tvModelTag.shapeDrawableBuilder.setSolidColor(Color.parseColor("#FF5C31"))
                .setRadius(ConvertUtils.dp2px(8f).toFloat())
                .intoBackground()
        }
    }
}
