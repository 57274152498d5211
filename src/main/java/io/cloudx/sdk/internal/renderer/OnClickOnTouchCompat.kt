/*
 * Turns a down-then-up touch sequence into one click callback while the view still handles every
 * touch itself.
 */
package io.cloudx.sdk.internal.renderer

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

// Fires onClick when an ACTION_UP follows an ACTION_DOWN; never consumes the touch event.
internal class OnClickOnTouchCompat(
    private val onClick: () -> Unit
) : View.OnTouchListener {
    /**
     * Cleared when a click fires, so a second ACTION_UP without a new ACTION_DOWN does nothing.
     */
    private var pressed = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
            }
            MotionEvent.ACTION_UP -> {
                if (pressed) {
                    pressed = false
                    onClick()
                }
            }
        }
        return false
    }
}
