/*
 * Lists the models a user can choose to answer again. Each row shows an icon, a title, a
 * description and an optional pro or free-trial tag. There is no selection state: every row gets
 * the same transparent background, and a click only hands the item to the caller. updateModelList
 * replaces the list and the VIP flag together and rebinds every row. The tag depends only on each
 * item's isShowProFeature.
 */
package com.jalvofen.panda.ui.dialog

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.hjq.shape.layout.ShapeConstraintLayout
import com.hjq.shape.view.ShapeTextView
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.data.model.bean.MoreAIType
import com.jalvofen.panda.ui.vip.VipShopRoute

class ReAnswerModelAdapter(
    modeList: List<ReAnswerModelItem>,
    isUserVip: Boolean = false,
    onItemClick: (ReAnswerModelItem) -> Unit
) :
    RecyclerView.Adapter<ReAnswerModelAdapter.ViewHolder>() {
    private var modelList = modeList
        set(value) {
            field = value
        }
    private var userVip = isUserVip

    private val highlightColor = Color.parseColor("#1AFFFFFF")
    private val backgroundColor = Color.parseColor("#00000000")
    private val onItemClick = onItemClick

    /**
     * Unlike the binders in AIModeAdapter, these set only the text, so the tag's colours come from
     * the item layout.
     */
    private fun bindProTag(textView: ShapeTextView) {
        textView.text = StringUtils.getString(R.string.pro)
    }
    private fun bindFreeTrialTag(textView: ShapeTextView) {
        textView.text = StringUtils.getString(R.string.free_trial)
    }

    override fun getItemCount(): Int = modelList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = modelList[position]

        holder.ivModelIcon.setImageResource(item.iconResId)
        holder.tvModelTitle.setText(item.title)
        holder.tvModelDescription.setText(item.description)

        // 处理GPT图标的颜色过滤
        if (item.id == MoreAIType.GPT.value) {
            // The GPT icon is tinted with a colour resolved against the current activity; with no
            // current activity the tint is left untouched. Other rows clear the tint so a recycled
            // holder does not keep it.
            App.mCurrentActivity?.let { activity ->
                val tintColor = ContextCompat.getColor(activity, R.color.color_ic_tint)
                holder.ivModelIcon.imageTintList = ColorStateList.valueOf(tintColor)
            }
        } else {
            holder.ivModelIcon.imageTintList = null
        }

        if (item.isShowProFeature) {
            holder.tvProTag.isVisible = true
            // Same rule as in AIModeAdapter: the free-trial text needs the shop route off and
            // isTrialPeriod exactly true.
            if (!VipShopRoute.isEnabled() && qsViewModel.isTrialPeriod == true) {
                bindFreeTrialTag(holder.tvProTag)
            } else {
                bindProTag(holder.tvProTag)
            }
        } else {
            holder.tvProTag.isVisible = false
        }


        // The background is reset to transparent on every bind, so every row looks the same
        // whatever holder it reuses.
        holder.clItemRoot.shapeDrawableBuilder.setSolidColor(backgroundColor).intoBackground()

        holder.clItemRoot.setOnClickListener {
            onItemClick(item)
        }
        
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_re_answer_model, parent, false)
        return ViewHolder(view)
    }

    fun updateModelList(newModeList: List<ReAnswerModelItem>, newIsUserVip: Boolean) {
        this.modelList = newModeList
        this.userVip = newIsUserVip
        // A full rebind is needed because the new list may differ in size and order from the old
        // one.
        notifyDataSetChanged()
    }

    /**
     * Caches the row's child views once, when the row is inflated.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clItemRoot: ShapeConstraintLayout = itemView.findViewById(R.id.clItemRoot)
        val ivModelIcon: ImageView = itemView.findViewById(R.id.ivModelIcon)
        val tvModelTitle: TextView = itemView.findViewById(R.id.tvModelTitle)
        val tvModelDescription: TextView = itemView.findViewById(R.id.tvModelDescription)
        val tvProTag: ShapeTextView = itemView.findViewById(R.id.tvProTag)
    }
}
