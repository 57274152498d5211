/*
 * Drives CalculatorActivity's math box under a plain Application. Keys are added one at a time and
 * the main looper is idled so the result view updates; equal() commits the result. The second test
 * removes the mode toggles and adds them back at the same index, then checks that a new selection
 * still takes effect.
 */
package com.jalvofen.panda.ui.calculator

import android.os.Looper
import com.jalvofen.panda.R
import com.jalvofen.panda.ui.calculator.widgets.CalResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The calculator's keys: = commits the result, an operator right after continues from it, a digit starts over. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CalculatorActivityTest {

    @Test
    fun equalsCommitsTheResultAndTheNextOperatorContinuesFromIt() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        val box = activity.mathBoxController
        // Each key goes through addExpression with the flag true, as keyed input. Idling
        // afterwards lets the result view catch up.
        fun type(vararg keys: String) {
            keys.forEach { box.addExpression(it, true) }
            shadowOf(Looper.getMainLooper()).idle()
        }
        val result = activity.findViewById<CalResult>(R.id.result)
        // 7 × 8 − 6 = 56 − 6 = 50; the times key is sent as the Kotlin literal for \\times.
        type("7", "\\\\times", "8", "-", "6")
        box.equal()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("50", result.result.toString())
        // "+" right after = continues from Ans
        type("+", "5")
        // 50 + 5 = 55. After the next equal(), typing 2 replaces the result rather than extending
        // it.
        assertEquals("55", result.result.toString())
        // a digit right after = starts over
        box.equal(); type("2")
        assertEquals("2", result.result.toString())
    }

    @Test
    fun modeToggleStillWorksAfterTheViewIsReattached() {
        val activity = Robolectric.buildActivity(CalculatorActivity::class.java).setup().get()
        val toggles = activity.findViewById<MyTogglesView>(R.id.view_toggles)
        val parent = toggles.parent as android.view.ViewGroup
        val index = parent.indexOfChild(toggles)
        parent.removeView(toggles)
        // Adding the view back at its old index keeps the layout order while forcing a detach and
        // a reattach.
        parent.addView(toggles, index)
        toggles.setSelection(1)
        assertEquals(1, toggles.selection)
    }
}
