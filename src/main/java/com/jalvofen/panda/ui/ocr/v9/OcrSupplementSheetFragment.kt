/*
 * Bottom sheet with two buttons, each running its nullable callback and then dismissing. Solve
 * passes the instructions field's text, which may be empty, or null when the field has no text
 * object.
 */
package com.jalvofen.panda.ui.ocr.v9

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalvofen.panda.databinding.DialogOcrSupplementBinding

/**
 * 题目不完整时的补充说明面板：用户可填写补充要求后解题（[onSolve]，内容可能为空），或直接跳过（[onSkip]）。
 */
class OcrSupplementSheetFragment : BottomSheetDialogFragment() {

    /** 带补充要求解题 */
    var onSolve: ((String?) -> Unit)? = null

    /** 跳过补充 */
    var onSkip: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogOcrSupplementBinding.inflate(inflater, container, false)
        binding.btnSolve.setOnClickListener {
            // Callbacks are not kept across recreation, so after a configuration change these
            // clicks only dismiss the sheet.
            onSolve?.invoke(binding.etInstructions.text?.toString())
            dismiss()
        }
        binding.btnSkip.setOnClickListener {
            onSkip?.invoke()
            dismiss()
        }
        return binding.root
    }

    companion object {
        fun newInstance() = OcrSupplementSheetFragment()
    }
}
