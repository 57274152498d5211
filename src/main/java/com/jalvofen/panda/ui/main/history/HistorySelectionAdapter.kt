/*
 * Turns the view model's Row list into two view types, month headers and question items. DiffUtil
 * matches months by title and questions by question id, and whole-row equality decides whether a
 * row is rebound. A tap only passes the question id to the activity's listener. The check box
 * follows row.selected, so it changes only when a new list is submitted.
 */
package com.jalvofen.panda.ui.main.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalvofen.panda.databinding.ItemHistorySelectionMonthBinding
import com.jalvofen.panda.databinding.ItemHistorySelectionQuestionBinding
import com.jalvofen.panda.ui.main.history.HistorySelectionViewModel.Row
import java.io.File

class HistorySelectionAdapter(
    private val toggleListener: (String) -> Unit
) : ListAdapter<Row, RecyclerView.ViewHolder>(
    object : DiffUtil.ItemCallback<Row>() {
        /**
         * Rows of different kinds never count as the same item.
         */
        override fun areItemsTheSame(old: Row, row: Row): Boolean {
            if (old is Row.Month && row is Row.Month) return old.title == row.title
            if (old is Row.Question && row is Row.Question) {
                return old.item.problem.questionId == row.item.problem.questionId
            }
            return false
        }
        override fun areContentsTheSame(old: Row, row: Row): Boolean = old == row
    }
) {

    // Months use view type 0 and questions use 1, and onCreateViewHolder uses the same numbers.
    override fun getItemViewType(position: Int) = if (getItem(position) is Row.Month) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0) {
            MonthHolder(ItemHistorySelectionMonthBinding.inflate(inflater, parent, false))
        } else {
            QuestionHolder(ItemHistorySelectionQuestionBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder type checks mean a row that meets a holder of the other kind is left unbound
        // instead of crashing.
        when (val row = getItem(position)) {
            is Row.Month -> if (holder is MonthHolder) holder.binding.monthTitle.text = row.title
            is Row.Question -> if (holder is QuestionHolder) holder.bind(row, toggleListener)
        }
    }

    class MonthHolder(val binding: ItemHistorySelectionMonthBinding) :
        RecyclerView.ViewHolder(binding.root)

    class QuestionHolder(val binding: ItemHistorySelectionQuestionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(row: Row.Question, toggleListener: (String) -> Unit) {
            val problem = row.item.problem
            // A path gives an image only when it is non-blank and the file exists. Otherwise image
            // stays null and the question text is shown instead.
            val image = problem.imagePath
                ?.takeIf { it.isNotBlank() }
                ?.let(::File)
                ?.takeIf(File::exists)
            with(binding) {
                selected.isChecked = row.selected
                root.isSelected = row.selected
                root.contentDescription = problem.questionText ?: ""
                imageContainer.visibility = if (image != null) View.VISIBLE else View.GONE
                questionText.visibility = if (image == null) View.VISIBLE else View.GONE
                questionText.text = problem.questionText ?: ""
                // Glide is called even when image is null, so a recycled holder is cleared instead
                // of keeping the previous row's picture.
                Glide.with(previewImage).load(image).into(previewImage)
                followupText.text = row.item.latestMessage?.content
                // The follow-up line appears only next to an image, and only when the latest
                // message has non-blank content.
                followupText.visibility = if (image != null && !row.item.latestMessage?.content.isNullOrBlank()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                // The listener is set again on every bind, so a recycled holder reports the id of
                // the row it now shows.
                root.setOnClickListener { toggleListener(problem.questionId) }
            }
        }
    }
}
