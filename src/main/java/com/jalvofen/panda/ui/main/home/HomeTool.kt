/*
 * Each constant bundles a label string, an event name string, an icon and one color pair. The icon
 * and pair are private, so callers read them through the accessor methods, which resolve the pair
 * to its text or background color resource. Tools that share a Tint share both colors.
 */
package com.jalvofen.panda.ui.main.home

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvofen.panda.R

/**
 * The tools on the home tool pages, in page order.
 */
enum class HomeTool(
    @StringRes val label: Int,
    val eventName: String,
    @DrawableRes private val icon: Int,
    private val tint: Tint,
) {
    STUDY_GUIDE(R.string.new_home_study_guide, "study_guide", R.drawable.new_home_tool_study_guide, Tint.BLUE),
    FLASHCARDS(R.string.new_home_flashcards, "flashcards", R.drawable.new_home_tool_flashcards, Tint.BLUE),
    QUIZ(R.string.new_home_quiz, "quiz", R.drawable.new_home_tool_quiz, Tint.BLUE),
    EXAM_PREP(R.string.new_home_exam_prep, "exam_prep", R.drawable.new_home_ep_glyph, Tint.YELLOW),
    LECTURE_NOTES(R.string.new_home_lecture_notes, "lecture_notes", R.drawable.new_home_tool_lecture_notes, Tint.GREEN),
    MINI_GAMES(R.string.new_home_mini_games, "mini_games", R.drawable.new_home_tool_mini_games, Tint.GREEN);

    /**
     * Pairs a background with its text color, so a tool always takes both colors from the same
     * tint and the two can never mismatch.
     */
    private enum class Tint(@ColorRes val background: Int, @ColorRes val text: Int) {
        BLUE(R.color.new_home_blue, R.color.new_home_blue_text),
        GREEN(R.color.new_home_green, R.color.new_home_green_text),
        YELLOW(R.color.new_home_yellow, R.color.new_home_yellow_text),
    }

    /**
     * Returns the same value as label.
     */
    @StringRes
    fun title(): Int = label

    @DrawableRes
    fun iconRes(): Int = icon

    @ColorRes
    fun textColorRes(): Int = tint.text

    @ColorRes
    fun backgroundColorRes(): Int = tint.background
}
