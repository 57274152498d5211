/*
 * Base for the calculator parsers: it holds the input, the angle-mode flag and three mutable lists
 * that subclasses fill through tokenize, shuntingyard and parse.
 */
package com.jalvofen.panda.ui.calculator.backend

abstract class Parser(val inputString: String, private val radModeFlag: Boolean) {
    open fun isRadMode(): Boolean = radModeFlag
    val outputStack = mutableListOf<Any>()
    val operStack = mutableListOf<Any>()
    var stream = mutableListOf<Any>()
    abstract fun tokenize()
    abstract fun shuntingyard()
    abstract fun parse(): Any
}
