package com.jalvofen.panda.app.util

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * This is a class that each row of language list represents.
 *
 * @param code language code
 * @param nativeName native name of the language
 * @param englishName English name of the language
 * @param speechLocale full BCP-47 locale for speech (e.g. "en-US", "ja-JP")
 * @param isSelected true if selected, false otherwise
 */

@Parcelize
data class LanguageItem(val code: String,
                                 val nativeName: String,
                                 val englishName: String = "",
                                 val speechLocale: String = "",
                                 val isSelected: Boolean = false): Parcelable
