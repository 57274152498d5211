/*
 * Shows a selectable list of AI modes, marks pro-only modes with a tag, and tints the selected
 * row. Selection is kept in two places: the selectedPosition index and each item's isSelect flag,
 * which onBindViewHolder reads. setSelectedPosition and updateUserVipStatus both update the two
 * together. A click always passes the item to the caller's callback, but it moves the highlight
 * only when the adapter's VIP flag is true. updateUserVipStatus recomputes every pro tag and picks
 * the selected item by id.
 */
package com.jalvofen.panda.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.layout.ShapeConstraintLayout
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.panda.R
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.SolveAIModelConfig
import com.jalvofen.panda.ui.vip.VipShopRoute

class AIModeAdapter(
    modeList: List<AIModeItem>,
    isUserVip: Boolean = false,
    onItemClick: (AIModeItem) -> Unit
) :
    RecyclerView.Adapter<AIModeAdapter.ViewHolder>() {
    private var modeList = modeList
        set(value) {
            field = value
        }
    private var userVip = isUserVip
    /**
     * Starts at 0 whatever the items' isSelect flags say, so the first setSelectedPosition call
     * clears item 0's flag and refreshes row 0.
     */
    private var selectedPosition = 0
    /**
     * ARGB colour strings: the selected row is translucent white and the unselected row is fully
     * transparent.
     */
    private val selectedColor = Color.parseColor("#1AFFFFFF")
    private val unselectedColor = Color.parseColor("#00000000")
    private val onItemClick = onItemClick

    /**
     * Holders are recycled, so each tag binder restyles the text colour and the background as well
     * as the text, and neither style carries over from a previous row.
     */
    fun bindProTag(textView: ShapeTextView) {
        textView.text = StringUtils.getString(R.string.pro)
        textView.setTextColor(Color.parseColor("#461702"))

        textView.shapeDrawableBuilder
            .setSolidColor(Color.parseColor("#FFCE4F")) // 背景色
            .setRadius(ConvertUtils.dp2px(4f).toFloat())
            .intoBackground()
    }
    fun bindFreeTrialTag(textView: ShapeTextView) {
        textView.text = StringUtils.getString(R.string.free_trial)
        textView.setTextColor(Color.parseColor("#FFFFFF"))

        textView.shapeDrawableBuilder
            .setSolidGradientColors(
                Color.parseColor("#FF7700"),
                Color.parseColor("#FF0D00")
            ) // 渐变色
            .setRadius(ConvertUtils.dp2px(4f).toFloat())
            .intoBackground()
    }

    /**
     * getOrNull means an out-of-range old or new position only skips that flag change and does not
     * throw. Example: moving from 2 to 5 clears item 2, flags item 5, and refreshes rows 2 and 5.
     */
    fun setSelectedPosition(position: Int) {
        // Captured before the overwrite so that the old row is also rebound and loses its
        // highlight.
        val oldPosition = selectedPosition
        // 1. 清除旧选中项的 isSelect 状态（需加边界检查，避免越界）
        val oldItem = getAllData().getOrNull(selectedPosition)
        oldItem?.isSelect = false
        // 2. 更新当前选中位置并设置新选中项状态
        selectedPosition = position
        val newItem = getAllData().getOrNull(position)
        newItem?.isSelect = true
        // 3. 刷新新旧两个选中项
        notifyItemChanged(oldPosition)
        notifyItemChanged(selectedPosition)
    }
    /**
     * Returns the adapter's own list, so flag changes made through it are what the next bind
     * shows.
     */
    fun getAllData() = modeList
    override fun getItemCount(): Int = modeList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = modeList[position]

        holder.ivModeIcon.setImageResource(item.iconResId)
        holder.tvModeTitle.setText(item.title)
        holder.tvModeDescription.setText(item.description)


        if (item.isShowProFeature) {
            holder.tvProTag.isVisible = true
            // The free-trial tag needs the VIP shop route off and isTrialPeriod exactly true; a
            // null value falls back to the pro tag.
            if (!VipShopRoute.isEnabled() && qsViewModel.isTrialPeriod == true) {
                bindFreeTrialTag(holder.tvProTag)
            } else {
                bindProTag(holder.tvProTag)
            }
        } else {
            holder.tvProTag.isVisible = false
        }

        if (item.isSelect) {
            holder.clItemRoot.shapeDrawableBuilder.setSolidColor(selectedColor).intoBackground()
        } else {
            holder.clItemRoot.shapeDrawableBuilder.setSolidColor(unselectedColor).intoBackground()
        }

        // Only the last row hides its divider. Both branches set visibility because a recycled
        // holder may still carry the other state.
        if (position == modeList.size - 1) {
            holder.vDivider.isVisible = false
        } else {
            holder.vDivider.isVisible = true
        }

        holder.clItemRoot.setOnClickListener {
            // The callback runs first even for non-VIP users; the early return only stops the
            // local highlight change.
            onItemClick(item)
            if (!userVip) {
                return@setOnClickListener
            }
            setSelectedPosition(position)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_ai_mode, parent, false)
        return ViewHolder(view)
    }

    /**
     * A VIP user sees no pro tags; otherwise a tag marks each model that SolveAIModelConfig
     * reports as pro. Only items whose id equals selectType are flagged. If none match, no row is
     * flagged and selectedPosition keeps its old value. If several match, the last one sets
     * selectedPosition. Every row may change, so the whole list is rebound.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateUserVipStatus(isVip: Boolean, selectType: String) {
        userVip = isVip
        getAllData().forEachIndexed { index, item ->
            item.isShowProFeature = !isVip && SolveAIModelConfig.isProModel(item.id)

            if (selectType == item.id) {
                selectedPosition = index
                item.isSelect = true
            } else {
                item.isSelect = false
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up each child view once per inflated row, so later binds can reuse the lookups.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clItemRoot: ShapeConstraintLayout = itemView.findViewById(R.id.clItemRoot)
        val ivModeIcon: ImageView = itemView.findViewById(R.id.ivModeIcon)
        val tvModeTitle: TextView = itemView.findViewById(R.id.tvModeTitle)
        val tvModeDescription: TextView = itemView.findViewById(R.id.tvModeDescription)
        val tvProTag: ShapeTextView = itemView.findViewById(R.id.tvProTag)
        val vDivider: View = itemView.findViewById(R.id.vDivider)
    }
}
