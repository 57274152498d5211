package com.jalvofen.panda.app.util.abtest

import com.jalvofen.panda.preference.MMKVGlobalPreferences
import com.jalvofen.panda.preference.Preferences

/**
 * Group ids chosen for debug builds, kept apart from the real assignments in their own file.
 */
class ABTestDebugManager {
    private val prefs get() = Preferences.getPreference(MMKVGlobalPreferences::class.java, "ab_test_debug")

    /** The debug group of [testKey], or -2 when none is set. */
    fun getTestValue(testKey: String): Int = prefs.getInt(testKey, -2)

    fun updateTestValue(testKey: String, value: Int) = prefs.putInt(testKey, value)
}
