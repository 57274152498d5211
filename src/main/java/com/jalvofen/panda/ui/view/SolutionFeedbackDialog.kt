/*
 * Collects solution feedback in a bottom sheet: the user picks tags from a fixed list, types text,
 * or both, and submit passes the text and the selected tag labels to a callback. The sheet is
 * inflated once, at construction. Each show call finds the views, reloads the tags, wires the
 * listeners and then displays the sheet. Submit and close both dismiss it.
 */
package com.jalvofen.panda.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalvofen.panda.R

class SolutionFeedbackDialog(
    private val context: Context,
) {
    /**
     * Labels come from string resources, so they follow the context's locale. Their order here is
     * the order of the chips and of the submitted tag list.
     */
    private var tagDataList =
        mutableListOf(
            FlexTagData(context.getString(R.string.wrong_answer)),
            FlexTagData(context.getString(R.string.incomplete_answer)),
            FlexTagData(context.getString(R.string.not_enough_steps)),
            FlexTagData(context.getString(R.string.too_slow)),
            FlexTagData(context.getString(R.string.no_graph)),
            FlexTagData(context.getString(R.string.too_many_ads))
        )

    private var textWatcher: TextWatcher? = null

    private val bottomSheet = BottomSheetDialog(context,
            R.style.CustomBottomSheetDialogTheme
        ).apply {
            // Inflated with the dialog's own context, so the views pick up the sheet theme.
            setContentView(
                LayoutInflater.from(this.context).inflate(
                    R.layout.dialog_solution_no_feedback, null
                )
            )

        }

    fun show(onSubmitClickListener: ((String, List<String>) -> Unit)? = null) {
        val flexboxLayout = bottomSheet.findViewById<TextFlexboxLayout>(R.id.tfl_feedback)
        val feedbackEditText = bottomSheet.findViewById<NoConflictEditText>(R.id.et_feedback)
        val submitButton = bottomSheet.findViewById<SubmitButton>(R.id.btn_submit)
        val closeButton = bottomSheet.findViewById<TextView>(R.id.ic_close)

        // Submit is enabled while the text is non-blank or at least one tag is selected. For
        // example, text of only spaces with no tag disables it, and the same text plus one tag
        // enables it.
        fun updateSubmitState() {
            val isTextEmpty = feedbackEditText?.text.isNullOrBlank()
            val isTagsEmpty = flexboxLayout?.selectedTags.isNullOrEmpty()
            submitButton?.isEnabled = !(isTextEmpty && isTagsEmpty)
        }
        feedbackEditText?.setParentScrollView(bottomSheet)
        // setTags rebuilds the chips unselected, so every show starts with no tag chosen.
        flexboxLayout?.setTags(tagDataList)

        flexboxLayout?.setOnTagChangeListener { tag ->
            updateSubmitState()
        }
        textWatcher?.let { feedbackEditText?.removeTextChangedListener(it) }
        feedbackEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        }.also { textWatcher = it })
        // Runs once up front so the button state matches the content before any edit or tap.
        updateSubmitState()
        submitButton?.setOnClickListener {
            val feedbackText = feedbackEditText?.text.toString()
            val selectedTags = flexboxLayout?.selectedTags?.map { it.text.toString() } ?: emptyList()
            onSubmitClickListener?.invoke(feedbackText, selectedTags)

            bottomSheet.dismiss()
        }
        closeButton?.setOnClickListener {
            bottomSheet.dismiss()
        }
        bottomSheet.show()
    }

    fun dismiss() {
        bottomSheet.dismiss()
    }
}
