/*
 * Dialog callback that passes the chosen language code, with the question id fixed at
 * construction, to the activity's handleLanguageSwitch.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.panda.ui.dialog.SolveLanguageDialog

/**
 * 语言选择监听器
 */
class LanguageSelectedListener(
    private val activity: SolveyStreamDetailActivityV9,
    private val questionId: String
) : SolveLanguageDialog.OnLanguageSelectedListener {

    override fun onLanguageSelected(languageCode: String) {
        activity.handleLanguageSwitch(questionId, languageCode)
    }
}
