/*
 * Holds the calculator's current expression, evaluates it into a LiveData result and keeps
 * parallel expression and result histories. calcNumber parses the expression with LaTexParser,
 * then calc and formatNumber produce the text, and any exception becomes "Error".
 * changeClearable(true) commits the current expression and result to history and starts the equal
 * animation. checkHistory moves a cursor through that history and restores both the expression and
 * the result.
 */
package com.jalvofen.panda.ui.calculator.backend

import android.animation.ValueAnimator
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MathModel : ViewModel() {
    private val _expressionHistory = mutableListOf<String>()
    private val _resultHistory = mutableListOf<String>()
    private var _expression = ""
    private var _resultIndex = 0
    private val _result = MutableLiveData("")
    val result: LiveData<String> get() = _result
    private var _precision = 8
    private var _isRadMode = true
    var isClearable = MutableLiveData(false)
    var equalAnimation: ValueAnimator? = null

    /**
     * True only when at least two results are stored and the cursor sits one past the end, which
     * is where a commit leaves it.
     */
    val hasHistory: Boolean
        get() = _resultHistory.size > 1 && _resultIndex == _resultHistory.size

    fun updateExpression(expression: String) {
        _expression = expression
    }

    fun calcNumber() {
        _result.postValue(
            if (_expression.isEmpty()) ""
            else try {
                // With history present, Ans is replaced by the newest stored result in braces, so
                // Ans+1 with last result 5 becomes {5}+1.
                val parser = if (_resultHistory.size < 1)
                    LaTexParser(_expression, isRadMode = _isRadMode)
                else
                    LaTexParser(
                        _expression.replace("Ans", "{${_resultHistory[_resultHistory.size - 1]}}"),
                        isRadMode = _isRadMode
                    )
                val parsed = parser.parse()
                val calculated = calc(parsed, _precision)
                formatNumber(calculated, _precision)
            } catch (e: Exception) {
                "Error"
            }
        )
    }

    fun changeClearable(b: Boolean) {
        this.isClearable.postValue(b)
        if (b && _expression.isNotEmpty()) {
            _expressionHistory.add(_expression)
            _resultHistory.add(_result.value ?: "")
            // The cursor is set one past the last entry, so the next checkHistory(true) returns
            // the newest entry.
            _resultIndex = _expressionHistory.size
            equalAnimation?.start()
        } else {
            equalAnimation?.cancel()
        }
    }

    /**
     * Parameter Default null stands for no change
     */
    fun changeSetting(precision: Int? = null, isRadMode: Boolean? = null) {
        precision?.let { _precision = it }
        isRadMode?.let { _isRadMode = it }
    }

    fun checkHistory(toPrevious: Boolean): String {
        // Moves the cursor one step; going back from index 0, or forward with no later entry,
        // throws instead.
        val idx = when {
            toPrevious && _resultIndex > 0 -> _resultIndex - 1

            !toPrevious && _resultIndex + 1 < _resultHistory.size -> _resultIndex + 1

            else -> throw Exception("Out of Range")
        }
        _resultIndex = idx
        val rawExpression = _expressionHistory[_resultIndex]

        // Every backslash is doubled in the returned expression, so a single backslash becomes
        // two; the stored expression keeps the original text.
        val processedExpression = rawExpression.toCharArray()
            .flatMap { char ->

                if (char == '\\') {
                    listOf('\\', '\\')
                } else {
                    listOf(char)
                }
            }
            .joinToString("")

        _expression = rawExpression
        // Uses setValue, so this must run on the main thread, unlike the postValue in calcNumber.
        _result.value = _resultHistory[_resultIndex]
        return processedExpression
    }

}
