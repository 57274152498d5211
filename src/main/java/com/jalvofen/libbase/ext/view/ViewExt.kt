package com.jalvofen.libbase.ext.view

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visibleOrGone(flag: Boolean) {
    visibility = if (flag) View.VISIBLE else View.GONE
}

/** [clickNoRepeat] with a 500 ms interval. */
fun View.clickNoRepeat(action: (view: View) -> Unit) = clickNoRepeat(500, action)

/**
 * Runs [action] on click, ignoring clicks on this view that come less than [interval] ms after
 * the last one it let through.
 */
fun View.clickNoRepeat(interval: Long, action: (view: View) -> Unit) {
    var lastClick = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastClick == 0L || now - lastClick >= interval) {
            lastClick = now
            action(it)
        }
    }
}

/** Time of the last click let through by any [clickNoRepeatGlobal] view. */
private var lastGlobalClick = 0L

/**
 * Like [clickNoRepeat], but the interval counts from the last click let through on any view set
 * up this way, so a tap on one of them also blocks the others for [interval] ms.
 */
fun View.clickNoRepeatGlobal(interval: Long = 500, action: (view: View) -> Unit) {
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (lastGlobalClick == 0L || now - lastGlobalClick >= interval) {
            lastGlobalClick = now
            action(it)
        }
    }
}

/**
 * Keeps this view clear of the system bars on the chosen sides, by adding the bar insets to the
 * view's own padding ([asPadding]) or else to its margins. The view's starting padding/margins are
 * kept, so repeated inset passes do not add up.
 */
fun View.applySystemBarsInsets(
    left: Boolean = true,
    top: Boolean = true,
    right: Boolean = true,
    bottom: Boolean = true,
    asPadding: Boolean = true
) {
    val startPadding = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    val startMargins = (layoutParams as? ViewGroup.MarginLayoutParams)
        ?.let { intArrayOf(it.leftMargin, it.topMargin, it.rightMargin, it.bottomMargin) }
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
        val l = if (left) bars.left else 0
        val t = if (top) bars.top else 0
        val r = if (right) bars.right else 0
        val b = if (bottom) bars.bottom else 0
        if (asPadding) {
            view.updatePadding(startPadding[0] + l, startPadding[1] + t, startPadding[2] + r, startPadding[3] + b)
        } else if (startMargins != null) {
            view.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                setMargins(startMargins[0] + l, startMargins[1] + t, startMargins[2] + r, startMargins[3] + b)
            }
        }
        windowInsets
    }
    ViewCompat.requestApplyInsets(this)
}
