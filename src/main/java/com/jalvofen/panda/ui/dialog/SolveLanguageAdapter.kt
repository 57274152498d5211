/*
 * Lists languages as "native name - English name" and reports the tapped item through onItemClick.
 * The click listener is set once when the holder is created. It looks up the item at tap time, so
 * recycled rows report whatever they currently show.
 */
package com.jalvofen.panda.ui.dialog

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.QuickViewHolder
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.SolveLanguageItem

class SolveLanguageAdapter(
    private val onItemClick: (SolveLanguageItem) -> Unit
) : BaseQuickAdapter<SolveLanguageItem, QuickViewHolder>() {

    override fun onCreateViewHolder(
        context: Context,
        parent: ViewGroup,
        viewType: Int
    ): QuickViewHolder {
        return QuickViewHolder(R.layout.item_solve_language, parent).apply {
            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                // NO_POSITION means the row has been removed or its position is not yet known, so
                // the tap is ignored.
                if (position != RecyclerView.NO_POSITION) {
                    getItem(position)?.let { onItemClick(it) }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: QuickViewHolder, position: Int, item: SolveLanguageItem?) {
        // A null item leaves the row's previous text in place.
        item?.let {
            holder.setText(R.id.tvLanguageName, "${it.nativeName} - ${it.englishName}")
        }
    }
}
