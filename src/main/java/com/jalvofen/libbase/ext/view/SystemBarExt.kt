package com.jalvofen.libbase.ext.view

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 * Lays the window out behind transparent system bars. May run before super.onCreate.
 */
fun ComponentActivity.setupEdgeToEdge() {
    enableEdgeToEdge()
}

/**
 * Dark status bar icons when [isLight] (for a light background), light icons otherwise.
 */
fun Activity.setAppearanceLightStatusBars(isLight: Boolean) {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isLight
}

/** Same as [Activity.setAppearanceLightStatusBars], with the activity as an argument. */
@JvmName("setAppearanceLightStatusBarsOf")
fun setAppearanceLightStatusBars(activity: Activity, isLight: Boolean) =
    activity.setAppearanceLightStatusBars(isLight)

/**
 * Hides the status and navigation bars; a swipe from the edge shows them for a while.
 */
fun Activity.hideSystemBars() {
    WindowCompat.getInsetsController(window, window.decorView).apply {
        systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        hide(WindowInsetsCompat.Type.systemBars())
    }
}
