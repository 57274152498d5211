/*
 * Parses a list of solve languages from an XML resource the first time it is needed, then answers
 * lookups by ISO 639-1 code against that cached list. getSolveLanguageList, getAllLanguages and
 * allLanguages all return the same lazily built list, and every lookup helper scans it through
 * getLanguageItemByIsoCode. Display-text and support checks first try the full code, then retry
 * with the part before the first hyphen. A parse error is logged, and the items collected before
 * the error become the cached result.
 */
package com.jalvofen.panda.app.util

import android.text.TextUtils
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.R
import com.jalvofen.panda.app.App
import org.xmlpull.v1.XmlPullParser

/**
 * 解题语言配置管理工具类
 */
object SolveLanguageConfig {

    // 缓存语言配置列表
    private val languageListLazy = lazy { parseLanguageXml() }

    /**
     * 从 XML 文件解析语言配置
     */
    private fun parseLanguageXml(): List<SolveLanguageItem> {
        val languagesList = mutableListOf<SolveLanguageItem>()

        try {
            val resolver = App.instance.resources
            val xmlParser = resolver.getXml(R.xml.solve_language)

            var eventType = xmlParser.eventType
            // Holds the fields of the language element being read, and is null outside one, so
            // child tags that appear outside a language element are ignored by the safe-call puts.
            var currentData: MutableMap<String, String>? = null

            // 跳过到根标签
            while (eventType != XmlPullParser.START_TAG && eventType != XmlPullParser.END_DOCUMENT) {
                eventType = xmlParser.next()
            }

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (xmlParser.name) {
                            "language" -> {
                                currentData = mutableMapOf()
                            }
                            "language_english" -> {
                                // nextText leaves the parser on this element's END_TAG, so the
                                // next() at the bottom of the loop moves past it.
                                currentData?.put("englishName", xmlParser.nextText().trim())
                            }
                            "app_locale_abbr" -> {
                                currentData?.put("appLocaleAbbr", xmlParser.nextText().trim())
                            }
                            "iso_639_1" -> {
                                currentData?.put("iso6391", xmlParser.nextText().trim())
                            }
                            "language_native" -> {
                                currentData?.put("nativeName", xmlParser.nextText().trim())
                            }
                        }
                    }
                    XmlPullParser.END_TAG -> {
                        // An entry is built only when its closing language tag is reached, after
                        // all of its child fields have been collected.
                        if (xmlParser.name == "language" && currentData != null) {
                            val englishName = currentData["englishName"] ?: ""
                            val appLocaleAbbr = currentData["appLocaleAbbr"] ?: ""
                            val iso6391 = currentData["iso6391"] ?: ""
                            val nativeName = currentData["nativeName"] ?: ""

                            // 验证必要字段
                            if (!TextUtils.isEmpty(iso6391)) {
                                // Empty fields fall back as follows. englishName becomes
                                // "Unknown". appLocaleAbbr becomes the upper-cased code before the
                                // first hyphen, so "pt-BR" gives "PT". nativeName uses
                                // englishName, then "Unknown".
                                val languageItem = SolveLanguageItem(
                                    localizeName = englishName.takeIf { it.isNotEmpty() } ?: "Unknown",
                                    appLocaleAbbr = appLocaleAbbr.takeIf { it.isNotEmpty() }
                                        ?: iso6391.uppercase().split("-").firstOrNull()
                                        ?: iso6391.uppercase(),
                                    iso6391 = iso6391,
                                    nativeName = nativeName.takeIf { it.isNotEmpty() }
                                        ?: englishName.takeIf { it.isNotEmpty() } ?: "Unknown"
                                )
                                languagesList.add(languageItem)
                            }
                            // Resetting here stops tags that follow this element from writing into
                            // an entry that is already finished.
                            currentData = null
                        }
                    }
                }
                eventType = xmlParser.next()
            }

            // If an exception is thrown earlier, the catch runs and this close is skipped.
            xmlParser.close()
            
            LogUtils.debugInfo("SolveLanguageConfig", "成功解析 ${languagesList.size} 种语言配置")

        } catch (e: Exception) {
            LogUtils.debugInfo("SolveLanguageConfig", "解析语言配置XML失败: ${e.message}")
            e.printStackTrace()
        }

        // The lazy stores whatever this returns, so an empty or partial list after a failure stays
        // in place for the rest of the process.
        return languagesList
    }
    /**
     * 获取解题语言列表
     */
    fun getSolveLanguageList(): List<SolveLanguageItem> = languageListLazy.value

    /**
     * 获取语言选择列表
     * 返回可供用户选择的所有语言项
     *
     * @return 语言项列表，按XML配置文件中的顺序排列
     */
    fun getAllLanguages(): List<SolveLanguageItem> = getSolveLanguageList()

    /** Property form of [getAllLanguages]. */
    val allLanguages: List<SolveLanguageItem>
        /**
         * The explicit JVM name keeps this getter from clashing with the getAllLanguages() method,
         * which would otherwise have the same JVM signature.
         */
        @JvmName("allLanguagesValue") get() = getAllLanguages()

    /**
     * 根据ISO 639-1代码获取对应的语言摘要
     *
     * @param isoCode ISO 639-1语言代码（如 "en", "zh", "hi", "es-MX", "pt-BR"）
     * @return 对应的app_locale_abbr值，如果找不到则返回代码主部分的大写形式
     */
    fun getAppLocaleAbbrByIsoCode(isoCode: String): String {
        val languageItem = getLanguageItemByIsoCode(isoCode)
        // Only an exact match on the full code is tried here, and split always yields at least one
        // element. An unknown "es-MX" therefore gives "ES", even when "es" is configured.
        return languageItem?.appLocaleAbbr ?: isoCode.uppercase()
            .split("-").firstOrNull() ?: isoCode.uppercase()
    }

    /**
     * 根据语言代码获取应该显示的文本
     * 实现优先级：1. app_locale_abbr -> 2. 主语言代码大写
     *
     * @param languageCode 语言代码 (可能与iso_639_1不同)
     * @return 应该显示的文本
     */
    fun getDisplayTextForLanguage(languageCode: String?): String {
        // 空值处理
        if (languageCode.isNullOrEmpty()) {
            return "EN" // 默认返回英文
        }

        // 1. 首先尝试在语言配置中查找完整代码匹配项
        val languageItem = getLanguageItemByIsoCode(languageCode)
        if (languageItem != null) {
            return languageItem.appLocaleAbbr
        }

        // 2. 提取主语言代码重新查找
        val parts = languageCode.split("-")
        // For example, "zh-Hant" with no exact entry falls through to the lookup for "zh". If that
        // entry is also missing, the result is "ZH".
        val mainCode = parts.firstOrNull() ?: languageCode

        // 重新查找主语言代码
        val mainLanguageItem = getLanguageItemByIsoCode(mainCode)
        if (mainLanguageItem != null) {
            return mainLanguageItem.appLocaleAbbr
        }

        // 3. 使用主语言代码大写作为最终回退
        return mainCode.uppercase()
    }

    /**
     * 根据ISO 639-1代码获取完整的语言配置项
     *
     * @param isoCode ISO 639-1语言代码
     * @return 对应的语言配置项，如果找不到则返回null
     */
    fun getLanguageItemByIsoCode(isoCode: String): SolveLanguageItem? {
        // This is a linear scan that returns the first match, so when the XML has duplicate codes,
        // the earliest entry wins.
        return getSolveLanguageList().find { item ->
            item.iso6391.equals(isoCode, ignoreCase = true)
        }
    }

    /**
     * 检查语言是否被支持
     *
     * @param languageCode 要检查的语言代码
     * @return 如果语言被支持返回true，否则返回false
     */
    fun isLanguageSupported(languageCode: String?): Boolean {
        if (languageCode.isNullOrEmpty()) {
            return false
        }

        // 1. 首先尝试在语言配置中查找完整代码匹配项
        val languageItem = getLanguageItemByIsoCode(languageCode)
        if (languageItem != null) {
            return true
        }

        // 2. 如果包含连字符，提取主语言代码再次查找
        if (languageCode.contains("-")) {
            val mainCode = languageCode.split("-").firstOrNull()
            if (mainCode != null) {
                val mainLanguageItem = getLanguageItemByIsoCode(mainCode)
                if (mainLanguageItem != null) {
                    return true
                }
            }
        }

        return false
    }
}
