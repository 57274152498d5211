/*
 * Bottom sheet that shows the question text and a list of suggested texts, both passed as
 * arguments by newInstance so they survive recreation. Picking a suggestion replaces the field's
 * text, the edit button only focuses the field, and next hands the field's current text (empty if
 * none) to onSolveClick and dismisses. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.jalvofen.panda.ui.ocr.v9

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.databinding.DialogOcrEditBinding
import com.jalvofen.panda.databinding.ItemOcrSuggestionBinding

/**
 * OCR 模糊题目编辑面板：展示识别出的题目供修改，并列出服务端给出的候选题目（点选即填入）。
 * 点击下一步把编辑后的文本交给 [onSolveClick]；文本是否可用由调用方的 ViewModel 判定。
 */
class OcrFuzzyEditorDialog : BottomSheetDialogFragment() {

    /** 提交编辑后的题目 */
    var onSolveClick: ((String) -> Unit)? = null

    private var _binding: DialogOcrEditBinding? = null
    /**
     * Throws if read outside the view's lifetime, that is before onCreateView or after
     * onDestroyView.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = DialogOcrEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        binding.etQuestion.setText(args.getString(ARG_QUESTION).orEmpty())
        val suggestions = args.getStringArrayList(ARG_SUGGESTIONS).orEmpty()
        binding.rvSuggestions.layoutManager = LinearLayoutManager(requireContext())
        // A pick overwrites the whole field, so any edits the user typed are replaced.
        binding.rvSuggestions.adapter = SuggestionAdapter(suggestions) { binding.etQuestion.setText(it) }
        binding.btnEdit.setOnClickListener { binding.etQuestion.requestFocus() }
        binding.btnNext.setOnClickListener {
            // The callback runs before dismiss; if it is null the sheet still closes and the text
            // is dropped.
            onSolveClick?.invoke(binding.etQuestion.text?.toString().orEmpty())
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold the destroyed view tree.
        _binding = null
    }

    private class SuggestionAdapter(
        private val items: List<String>,
        private val onPick: (String) -> Unit
    ) : RecyclerView.Adapter<SuggestionAdapter.Holder>() {
        class Holder(val binding: ItemOcrSuggestionBinding) : RecyclerView.ViewHolder(binding.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemOcrSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.binding.tvSuggestion.text = items[position]
            // The position is captured at bind time; the list never changes, so it still points at
            // the shown item when tapped.
            holder.binding.root.setOnClickListener { onPick(items[position]) }
        }
    }

    companion object {
        private const val ARG_QUESTION = "questionText"
        private const val ARG_SUGGESTIONS = "suggestions"

        /**
         * A null question is stored as is and read back as an empty field.
         */
        fun newInstance(questionText: String?, suggestions: List<String>) = OcrFuzzyEditorDialog().apply {
            arguments = bundleOf(ARG_QUESTION to questionText, ARG_SUGGESTIONS to ArrayList(suggestions))
        }
    }
}
