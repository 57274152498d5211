/*
 * Builds a language-picker listener that switches the given answer to whichever language code is
 * selected.
 */
package com.jalvofen.panda.ui.detail

import com.jalvofen.panda.ui.dialog.SolveLanguageDialog

internal fun SolveyStreamDetailActivityV2.handleLanguageButtonClickListener(answerId: String): SolveLanguageDialog.OnLanguageSelectedListener {
    return object : SolveLanguageDialog.OnLanguageSelectedListener {
        override fun onLanguageSelected(languageCode: String) {
            switchAnswerLanguage(answerId, languageCode)
        }
    }
}
