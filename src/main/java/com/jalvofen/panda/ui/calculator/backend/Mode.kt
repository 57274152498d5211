package com.jalvofen.panda.ui.calculator.backend

/**
 * Calculator keyboard modes: the basic pad, or the functions pad (MathKeyBoard page 1).
 */
enum class Mode {
    Basic,
    Functions,
}
