/*
 * Maps an exam code and title to a course illustration. SAT and ACT codes are matched exactly or
 * by prefix. Otherwise the code and title are joined and tested against an ordered rule list, and
 * the history illustration is the fallback.
 */
package com.jalvofen.panda.ui.main.home

import androidx.annotation.DrawableRes
import com.jalvofen.panda.R

object RecentLearningIllustration {
    @DrawableRes
    fun resource(examCode: String?, title: String): Int {
        // Uppercasing makes the SAT and ACT checks case-insensitive. A null code becomes empty and
        // matches neither, and SATURN misses because only an exact code or a SAT_ or SAT- prefix
        // counts.
        val code = examCode.orEmpty().uppercase()
        if (code == "SAT" || code.startsWith("SAT_") || code.startsWith("SAT-")) {
            return R.drawable.ep_course_sat
        }
        if (code == "ACT" || code.startsWith("ACT_") || code.startsWith("ACT-")) {
            return R.drawable.ep_course_act
        }

        // Underscores and hyphens become spaces, and each pattern's dot matches any single
        // character, including that space.
        val text = "${examCode.orEmpty()} $title".replace(Regex("[_-]"), " ")
        // The first rule whose pattern occurs anywhere in the text wins: code AP_ART_HISTORY
        // becomes AP ART HISTORY, which hits art.history before the history or art rules.
        return resourceRules.firstOrNull { (pattern, _) -> text.contains(pattern) }?.second
            ?: R.drawable.ep_course_history_research
    }

    /**
     * Order decides overlaps, so specific patterns such as european.history and human.geography
     * must stay above the broad history rule, and art.history must stay above art. A title like
     * English History resolves to the language illustration because english comes first.
     */
    private val resourceRules: List<Pair<Regex, Int>> = listOf(
        Regex("art.history", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_art_history,
        Regex("european.history", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_european_history,
        Regex("african.american", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_african_american_studies,
        Regex("business|economics", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_business_economics,
        Regex("calculus|statistics|mathematik", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_math_physics,
        Regex("biology", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_biology_psychology,
        Regex("chemistry", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_chemistry,
        Regex("chinese", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_chinese_language,
        Regex("government|politics", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_government_politics,
        Regex("computer.science", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_computer_science,
        Regex("cybersecurity", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_cybersecurity,
        Regex("english", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_language_literature,
        Regex("environmental", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_environmental_science,
        Regex("french", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_french_language,
        Regex("german", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_german_language,
        Regex("human.geography", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_human_geography,
        Regex("history", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_history_research,
        Regex("art|drawing|music", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_art_and_design,
        Regex("physics", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_math_physics,
        Regex("psychology", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_biology_psychology,
        Regex("language|literature|latin|spanish|italian|japanese", RegexOption.IGNORE_CASE) to
            R.drawable.ep_course_language_literature,
    )
}
