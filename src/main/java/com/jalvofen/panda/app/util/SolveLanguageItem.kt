package com.jalvofen.panda.app.util

/**
 * A language answers can be given in: its English name (given as localizeName), app locale
 * abbreviation, ISO 639-1 code and native name.
 */
data class SolveLanguageItem(
    private val localizeName: String,
    val appLocaleAbbr: String,
    val iso6391: String,
    val nativeName: String
) {
    val englishName: String get() = localizeName
}
