/*
 * Bridges the language picker to the detail activity, binding the question id at construction so
 * each selection is applied to that question.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.ui.dialog.SolveLanguageDialog

/**
 * [SolveLanguageDialog] 的 [SolveLanguageDialog.OnLanguageSelectedListener]。
 *
 * 选定语言后，将语言代码转交 [SolveyStreamDetailActivityV9.handleLanguageSwitch] 触发切换流程。
 */
internal class HandleLanguageButtonClickListener(
    private val activity: SolveyStreamDetailActivityV9,
    private val questionId: String,
) : SolveLanguageDialog.OnLanguageSelectedListener {
    override fun onLanguageSelected(languageCode: String) {
        activity.handleLanguageSwitch(questionId, languageCode)
    }
}
