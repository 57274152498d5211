/*
 * Binds each LanguageItem to an inflated ItemLanguageBinding row: the native name becomes the row
 * text, and the item's isSelected flag drives both the text view's selected state and its color,
 * brand for the current language and primary for the rest.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.BaseQuickAdapter
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.LanguageItem
import com.jalvofen.panda.databinding.ItemLanguageBinding

/**
 * Rows of ChangeLanguageDialog: each language by its native name, the current one highlighted.
 */
internal class LanguageAdapter : BaseQuickAdapter<LanguageItem, LanguageAdapter.Holder>() {

    class Holder(val binding: ItemLanguageBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * attachToParent is false because RecyclerView adds the row view itself.
     */
    override fun onCreateViewHolder(context: Context, parent: ViewGroup, viewType: Int): Holder =
        Holder(ItemLanguageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int, item: LanguageItem?) {
        /**
         * A null item binds nothing.
         */
        val language = item ?: return
        holder.binding.tvLanguageName.text = language.nativeName
        holder.binding.tvLanguageName.isSelected = language.isSelected
        /**
         * The color is set explicitly on every bind, so a recycled row that was highlighted goes
         * back to primary.
         */
        holder.binding.tvLanguageName.setTextColor(
            ContextCompat.getColor(
                holder.itemView.context,
                if (language.isSelected) R.color.color_text_brand else R.color.color_text_primary,
            )
        )
    }
}
