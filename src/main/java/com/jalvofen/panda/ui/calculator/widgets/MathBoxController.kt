package com.jalvofen.panda.ui.calculator.widgets

/**
 * Input side of the calculator's math box, fed key by key by MathKeyboardFragment. Expressions
 * are LaTeX fragments; a doubled backslash reads as one.
 */
interface MathBoxController {
    /** Inserts a symbol or a template (^, _, /, \nthroot, (, \|) at the cursor. */
    fun addExpression(expression: String, isFont: Boolean = false)

    /** Types plain characters at the cursor, one symbol each. */
    fun addString(text: String)

    /** Moves the cursor; "Left" and "Right", several separated by spaces. */
    fun addKey(key: String)

    fun deleteExpression()

    fun deleteAllExpression()

    fun equal()
}
