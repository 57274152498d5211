package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences

private const val KEY_FIRST_IN_AI_TUTOR = "firstInAitutor"

/** Whether the tutor chat has not been opened yet (its greeting messages are still to be added). */
fun CacheUtil.isFirstInAitutor(): Boolean = Preferences.global.getBoolean(KEY_FIRST_IN_AI_TUTOR, true)

fun CacheUtil.setFirstInAitutor(first: Boolean) {
    Preferences.global.putBoolean(KEY_FIRST_IN_AI_TUTOR, first)
}
