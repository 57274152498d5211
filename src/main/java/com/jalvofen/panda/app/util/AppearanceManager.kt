/*
 * Stores the user's appearance choice as an AppCompat night-mode int in global preferences, where
 * -1 means nothing has been saved. It turns that int into a type name, a localized label or a
 * dark-mode answer. applyMode saves and then applies a mode. initDefaultNightMode re-applies the
 * saved one, typically at startup.
 */
package com.jalvofen.panda.app.util

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.jalvofen.panda.R
import com.jalvofen.panda.preference.Preferences

object AppearanceManager {
    /** Property form of [getSavedMode]. */
    val savedMode: Int
        @JvmName("savedModeValue") get() = getSavedMode()

    const val KEY_APPEARANCE_MODE = "appearance_mode"
    const val DEFAULT = "Default"
    const val LIGHT = "Light"
    const val DARK = "Dark"
    private var nightModeCache: Boolean? = null

    fun getCurModeType(): String {
        return getCurModeType(getSavedMode())
    }

    /**
     * -1 gives "Default", MODE_NIGHT_NO gives "Light", and every other value, for example
     * MODE_NIGHT_YES (2), gives "Dark".
     */
    fun getCurModeType(mode: Int): String {
        return if (mode == -1) {
            "Default"
        } else if (mode == AppCompatDelegate.MODE_NIGHT_NO ) {
           "Light"
        } else {
           "Dark"
        }
    }

    fun getSavedMode(): Int {
        // The fallback -1 equals AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, so with nothing saved
        // the app follows the system setting.
        return Preferences.global.getInt(KEY_APPEARANCE_MODE, -1)
    }

    fun initDefaultNightMode() {
        applyNightMode(getSavedMode())
    }

    fun isDarkMode(context: Context): Boolean {
        val savedMode = getSavedMode()
        // With no saved choice, dark mode is read from the night bits of the current
        // configuration's uiMode. Otherwise only a saved MODE_NIGHT_YES counts as dark.
        return if (savedMode == -1) {
            (context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_NIGHT_MASK) == android.content.res.Configuration.UI_MODE_NIGHT_YES
        } else {
            savedMode == AppCompatDelegate.MODE_NIGHT_YES
        }
    }

    /**
     * Unlike getCurModeType, here -1 and any unknown value give the automatic label, not a dark
     * one.
     */
    fun modeLabel(context: Context, mode: Int = getSavedMode()): String {
        nightModeCache = null
        return when (mode) {
            AppCompatDelegate.MODE_NIGHT_NO -> context.getString(R.string.appearance_light)
            AppCompatDelegate.MODE_NIGHT_YES -> context.getString(R.string.appearance_dark)
            else -> context.getString(R.string.appearance_automatic)
        }
    }

    fun saveMode(mode: Int) {
        nightModeCache = null
        Preferences.global.putInt(KEY_APPEARANCE_MODE, mode)
    }

    private fun applyNightMode(mode: Int) {
        AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * Saving first means getSavedMode already returns the new mode when setDefaultNightMode
     * recreates activities.
     */
    fun applyMode(mode: Int) {
        saveMode(mode)
        applyNightMode(mode)
    }
}
