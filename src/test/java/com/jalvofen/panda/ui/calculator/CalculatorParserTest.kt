/*
 * Checks LaTexParser both on expressions keyed into a MathBox and on literal LaTeX strings. value
 * parses the box's current latex by default, in radians unless told otherwise, and turns the
 * Number result into a Double compared within 1e-9. The box is a field, so each test starts with a
 * new one, and the template test clears it with deleteAllExpression between its two expressions.
 */
package com.jalvofen.panda.ui.calculator

import com.jalvofen.panda.ui.calculator.backend.LaTexParser
import com.jalvofen.panda.ui.calculator.widgets.MathBox
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CalculatorParserTest {

    private val box = MathBox(RuntimeEnvironment.getApplication())

    private fun value(latex: String = box.latex, rad: Boolean = true) =
        (LaTexParser(latex, rad).parse() as Number).toDouble()

    @Test
    fun keyedOperatorsFollowPrecedence() {
        // 2 + 3 × 4 - 6 ÷ 3, typed as the basic pad sends it
        listOf("2", "+", "3", "\\\\times", "4", "-", "6", "\\div", "3").forEach { box.addExpression(it, true) }
        // 2 + 3 × 4 − 6 ÷ 3 = 2 + 12 − 2 = 12, because × and ÷ bind before + and −.
        assertEquals(12.0, value(), 1e-9)
    }

    @Test
    fun templatesFromTheFunctionsPad() {
        // log key: \log, base placeholder, leave it, open bracket, back into the base
        box.addExpression("\\\\log"); box.addExpression("_"); box.addKey("Right"); box.addExpression("(")
        // Left Left moves back into the log's base to type 2, and Right Right returns to the
        // bracket for 8, which gives log base 2 of 8 = 3.
        box.addKey("Left Left"); box.addString("2"); box.addKey("Right Right"); box.addString("8")
        assertEquals(3.0, value(), 1e-9)

        box.deleteAllExpression()
        // cube-root key, then 27; plus 1/4 (fraction takes the digits before it); plus 2 squared
        box.addExpression("\\\\nthroot"); box.addString("3"); box.addKey("Right"); box.addString("27"); box.addKey("Right")
        // The fraction key with the flag true takes the 1 typed before it as its numerator, and
        // Right leaves the denominator. The total is ∛27 + 1/4 + 2² = 3 + 0.25 + 4 = 7.25.
        box.addExpression("+"); box.addString("1"); box.addExpression("/", true); box.addString("4"); box.addKey("Right")
        box.addExpression("+"); box.addString("2"); box.addExpression("^"); box.addExpression("2")
        assertEquals(7.25, value(), 1e-9)
    }

    @Test
    fun degreeModeAndErrors() {
        // In degree mode, sin 30 = 0.5 and arcsin 0.5 = 30.
        assertEquals(0.5, value("\\sin\\left(30\\right)", rad = false), 1e-9)
        assertEquals(30.0, value("\\arcsin\\left(0.5\\right)", rad = false), 1e-9)
        assertEquals(-1.0, value("\\left(-2\\right)+1"), 1e-9)
        // Division by zero, an operator with nothing before it, and the square root of a negative
        // number each throw IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { value("1\\div0") }
        assertThrows(IllegalArgumentException::class.java) { value("2+\\times3") }
        assertThrows(IllegalArgumentException::class.java) { value("\\sqrt{-4}") }
    }

    @Test
    fun implicitMultiplicationBesideOtherOperators() {
        // 2, π, +, 1 keyed on the pad
        listOf("2", "\\pi", "+", "1").forEach { box.addExpression(it, true) }
        // A number beside π or a function multiplies implicitly: 2π + 1, −2π, and 2·sin 30 + 1 = 2
        // in degrees.
        assertEquals(2 * Math.PI + 1, value(), 1e-9)
        assertEquals(-2 * Math.PI, value("-2\\pi"), 1e-9)
        assertEquals(2.0, value("2\\sin\\left(30\\right)+1", rad = false), 1e-9)
        // A bracket beside a number also multiplies: (2)3 + 1 = 7, and 3!(2) = 6 × 2 = 12.
        assertEquals(7.0, value("\\left(2\\right)3+1"), 1e-9)
        assertEquals(12.0, value("3!\\left(2\\right)"), 1e-9)
    }
}
