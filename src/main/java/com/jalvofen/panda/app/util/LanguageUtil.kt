package com.jalvofen.panda.app.util

import com.blankj.utilcode.util.LanguageUtils
import com.jalvofen.panda.app.App
import com.jalvofen.panda.preference.Preferences
import java.util.Locale

object LanguageUtil {
    /** Property forms of [getLanguage] and [getPreferredSolveLanguage]. */
    val language: String
        @JvmName("languageValue") get() = getLanguage()
    val preferredSolveLanguage: String?
        @JvmName("preferredSolveLanguageValue") get() = getPreferredSolveLanguage()



    /**
     * Built once, on first use. Keys are lowercase and are what getLanguage returns; only "es-es"
     * carries a region. The fourth value is the speech locale, so key "tl" gives "fil-PH".
     */
    private val languageMap: Map<String, LanguageItem> by lazy { languageMap() }

    private fun languageMap(): Map<String, LanguageItem> {
        return mapOf(
            "en" to LanguageItem("en", "English", "English 英语", "en-US"),
            "ko" to LanguageItem("ko", "한국어", "Korean 韩语", "ko-KR"),
            "es" to LanguageItem("es", "Español", "Spanish 西班牙语（拉美）", "es-US"),
            "es-es" to LanguageItem("es-es", "Español (España)", "Spanish (Spain) 西班牙语（西班牙）", "es-ES"),
            "pt" to LanguageItem("pt", "Português", "Portuguese 葡萄牙语", "pt-BR"),
            "fr" to LanguageItem("fr", "Français", "French 法语", "fr-FR"),
            "de" to LanguageItem("de", "Deutsch", "German 德语", "de-DE"),
            "it" to LanguageItem("it", "Italiano", "Italian 意大利语", "it-IT"),
            "ja" to LanguageItem("ja", "日本語", "Japanese 日语", "ja-JP"),
            "ru" to LanguageItem("ru", "Русский", "Russian 俄语", "ru-RU"),
            "th" to LanguageItem("th", "ไทย", "Thai 泰语", "th-TH"),
            "tr" to LanguageItem("tr", "Türkçe", "Turkish 土耳其语", "tr-TR"),
            "vi" to LanguageItem("vi", "Tiếng Việt", "Vietnamese 越南语", "vi-VN"),
            "id" to LanguageItem("id", "Bahasa Indonesia", "Indonesian 印尼语", "id-ID"),
            "bn" to LanguageItem("bn", "বাংলা", "Bengali 孟加拉语", "bn-IN"),
            "tl" to LanguageItem("tl", "Filipino/Tagalog", "Filipino 菲律宾语", "fil-PH"),
            "hi" to LanguageItem("hi", "हिन्दी", "Hindi 印地语", "hi-IN"),
            "nl" to LanguageItem("nl", "Nederlands", "Dutch 荷兰语", "nl-NL"),
            "pl" to LanguageItem("pl", "Polski", "Polish 波兰语", "pl-PL"),
            "da" to LanguageItem("da", "Dansk", "Danish 丹麦语", "da-DK"),
            "sv" to LanguageItem("sv", "Svenska", "Swedish 瑞典语", "sv-SE"),
            "nb" to LanguageItem("nb", "Norsk bokmål", "Norwegian 挪威语", "nb-NO"),
            "fi" to LanguageItem("fi", "Suomi", "Finnish 芬兰语", "fi-FI"),
            "cs" to LanguageItem("cs", "Čeština", "Czech 捷克语", "cs-CZ"),
            "hu" to LanguageItem("hu", "Magyar", "Hungarian 匈牙利语", "hu-HU"),
            "ro" to LanguageItem("ro", "Română", "Romanian 罗马尼亚语", "ro-RO"),
            "el" to LanguageItem("el", "Ελληνικά", "Greek 希腊语", "el-GR"),
            "ms" to LanguageItem("ms", "Bahasa Melayu", "Malay 马来语", "ms-MY")
        )
    }


    /**
     * Save user's preferred solve language
     */
    fun savePreferredSolveLanguage(language: String) {
        Preferences.global.putString("user_preferred_solve_language", language)
    }

    /**
     * Get user's preferred solve language
     */
    fun getPreferredSolveLanguage(): String? {
        // A stored empty string counts as no preference and yields null.
        return Preferences.global.getString("user_preferred_solve_language")?.takeIf {
            it.isNotEmpty()
        }
    }

    /**
     * Clear user's preferred solve language
     */
    fun clearPreferredSolveLanguage() {
        Preferences.global.remove("user_preferred_solve_language")
    }

    /**
     * Get the language code used for solving math equations,
     * derived from the current activity's (or app's) locale, falling back to English
     */
    fun getLanguage(): String {
        return try {
            // Uses the current activity's locale when one is set, otherwise the app context's
            // locale.
            val locale = if (App.mCurrentActivity != null) {
                LanguageUtils.getContextLanguage(App.mCurrentActivity)
            } else {
                LanguageUtils.getAppContextLanguage()
            }
            // Lowercased with Locale.ROOT so the result matches the lowercase keys whatever the
            // device locale, since Turkish casing would otherwise change "I".
            val languageCode = locale.language.lowercase(Locale.ROOT)
            val countryCode = locale.country.lowercase(Locale.ROOT)

            // Check for exact match (with region)
            val fullLocaleCode = "$languageCode-$countryCode"
            // The region match runs first so Spain gets "es-es". For example, es_ES returns
            // "es-es", while es_MX gives "es-mx", which is not a key, and falls through to "es".
            if (languageMap.containsKey(fullLocaleCode)) {
                return fullLocaleCode
            }

            // Map legacy language codes
            val migratedLanguageCode = when (languageCode) {
                "in" -> "id"    // Indonesian: in -> id
                "no" -> "nb"    // Norwegian: no -> nb
                else -> languageCode
            }

            // Check for language-only match
            if (languageMap.containsKey(migratedLanguageCode)) {
                return migratedLanguageCode
            }

            // Fallback to English
            "en"
        } catch (e: Exception) {
            // Any failure while reading the locale falls back to English.
            e.printStackTrace()
            "en"
        }
    }

    /**
     * Get language item for a specific language code
     */
    fun getLanguageItem(languageCode: String): LanguageItem? {
        return languageMap[languageCode]
    }

    /**
     * Get the speech locale for the current language
     * Returns the appropriate speech recognition locale
     */
    fun getSpeechLocale(): String {
        val languageCode = getLanguage()
        // getLanguage only returns map keys, so this lookup finds an entry.
        return languageMap[languageCode]?.speechLocale ?: "en-US"
    }

    /**
     * Check if a language is supported
     */
    fun isLanguageSupported(languageCode: String?): Boolean {
        // Drops the region, so "pt-BR" becomes "pt" and is supported. "es-ES" is kept whole as
        // "es-es". A null code returns false.
        var normalizedCode = languageCode?.lowercase(Locale.ROOT)?.split("-", limit = 2)?.firstOrNull()
        if (languageCode?.lowercase(Locale.ROOT) == "es-es") {
            normalizedCode = "es-es"
        }
        // Map legacy language codes
        normalizedCode = when (normalizedCode) {
            "in" -> "id"    // Indonesian: in -> id
            "no" -> "nb"    // Norwegian: no -> nb
            else -> normalizedCode
        }
        return languageMap.containsKey(normalizedCode)
    }

    /**
     * Get language list for selection UI, marking the current language as selected
     */
    fun getSupportedLanguages(currentLanguage: String = ""): List<LanguageItem> {
        // Returns copies, so the cached items keep their own isSelected.
        return languageMap.values.map { language ->
            language.copy(isSelected = language.code == currentLanguage)
        }
    }

    /**
     * Get supported languages as map
     */
    fun getSupportedLanguages(): Map<String, LanguageItem> {
        // Returns the cached map itself, not a copy.
        return languageMap
    }
}
