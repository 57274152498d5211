/*
 * A ViewModel keeps a matrix expression, the object MatrixParser builds from it, and that parser's
 * single and square flags. updateExpression parses the expression and stores all of these
 * together. Operations push the current expression onto a history list before acting, and display
 * doubles each backslash.
 */
package com.jalvofen.panda.ui.calculator.backend

import androidx.lifecycle.ViewModel

class MatrixModel : ViewModel() {

    private var _matrixExpHistory: MutableList<String> = mutableListOf()
    private var _matrix: Any? = null;
    private var _matrixExpression: String = "";
    private var _single: Boolean = true;
    private var _square: Boolean = true;
    /**
     * Read only inside updateExpression, so a precision set through changeSetting takes effect on
     * the next parse, not on the stored matrix.
     */
    private var _precision: Int = 0;

    fun updateExpression(expression: String) {
        this._matrixExpression = expression;
        val parser =  MatrixParser(_matrixExpression, precision = _precision);
        _matrix = parser.parse();
        _single = parser.single
        _square = parser.square
    }

    fun changeSetting (precision: Int? = null) {
        if (precision != null) {
            this._precision = precision;
        }
    }

    fun getSingle(): Boolean {
        return _single;
    }

    fun getSquare(): Boolean {
        return _square;
    }

    fun calc() {
        _matrixExpHistory.add(_matrixExpression);
        // Sends the formatted matrix back through updateExpression, which reparses it and resets
        // both flags.
        updateExpression(matrix2String(_matrix));

        return;
    }

    fun transpose() {
        _matrixExpHistory.add(_matrixExpression);
        return;
    }

    fun norm() {
        _matrixExpHistory.add(_matrixExpression);
        _single = false;
        _square = false;
        return;
    }

    fun invert() {
        _matrixExpHistory.add(_matrixExpression);
        return;
    }

    public fun matrix2String (matrix: Any?): String{
        return "";
    }

    fun display(): String {
        return _matrixExpression
            .toCharArray()
            .toList()
            .flatMap { if (it == '\\') listOf('\\', '\\') else listOf(it) }
            .joinToString("")
    }
}
