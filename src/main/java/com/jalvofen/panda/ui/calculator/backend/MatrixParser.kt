/*
 * Evaluates a LaTeX expression of bmatrix matrices joined by \times, \div, + and -, and returns
 * the resulting Matrix. parse runs the steps in a fixed order, and each step depends on the one
 * before it. First, tokenize splits the input into operand tokens [content, "b"] and operator
 * tokens [symbol, ["o", precedence]], and it sets single. Next, matrixParse replaces each
 * operand's text with a Matrix built from cells evaluated by LaTexParser, and it sets square. Then
 * shuntingyard writes postfix order into outputStack. Finally, parse folds that postfix list on a
 * stack.
 */
package com.jalvofen.panda.ui.calculator.backend

class MatrixParser (inputString: String, isRadMode: Boolean=true, val precision: Int=10) : Parser(inputString, isRadMode) {
    /**
     * This is true only when the whole input was one matrix with equal row and column counts. It
     * is recomputed in matrixParse from the single flag that tokenize sets.
     */
    var square = false
    var single = false

    /**
     * Numbers convert directly and numeric strings are parsed. Null, non-numeric strings and any
     * other type all become 0.0 rather than throwing.
     */
    fun Any?.toDouble(precision: Int): Double {
        return when (this) {
            is Number -> this.toDouble()
            is String -> this.toDoubleOrNull() ?: 0.0  // handle numeric strings
            else -> 0.0 // handle null or unsupported types
        }
    }

    /**
     * This must run after tokenize and rewrites stream in place. For example, content "1 & 2 \\ 3
     * & 4" splits into rows "1 & 2 " and " 3 & 4", then into trimmed cells, giving [[1.0, 2.0],
     * [3.0, 4.0]].
     */
    fun matrixParse() {
        for (i in stream.indices) {
            val token = stream[i]
            // Operator tokens hold a list at index 1, and converted operands hold a Matrix at
            // index 0, so only raw matrix text matches here.
            if (token is List<*> && token[1] == "b" && token[0] is String) {
                val matrixContent = token[0] as String
                // The Kotlin literal "\\\\" is the two-character LaTeX row break.
                val rows = matrixContent.split("\\\\")
                val matrixData = rows.map { row ->
                    row.split("&").map { cell ->
                        try {
                            // Each cell gets its own LaTexParser, so a cell may be an expression
                            // rather than just a number.
                            LaTexParser(cell.trim()).parse().toDouble(precision)
                        } catch (e: Exception) {
                            // Any failure in a cell is rethrown with that cell's text, so the
                            // caller can see which element broke.
                            throw IllegalArgumentException("Failed to parse matrix element '$cell': ${e.message}")
                        }
                    }
                }
                val usableMatrix = Matrix(matrixData)
                stream[i] = listOf(usableMatrix, "b")
                // The single flag guarantees there is only one matrix token, so this assignment is
                // not overwritten by a later matrix.
                if (single && usableMatrix.rows == usableMatrix.cols) {
                    square = true
                } else {
                    square = false
                }
            }
        }
    }

    /**
     * For a binary operator, the first pop is the right operand and the second is the left. For "A
     * - B", the postfix A B - pushes A.minus(B).
     */
    override fun parse (): Matrix {
        tokenize()
        matrixParse()
        shuntingyard()
        val evalStack = mutableListOf<Any>()
        for (j in outputStack) {
            when (j) {
                "+" -> {
                    val matrixA = evalStack.removeAt(evalStack.size - 1) as Matrix
                    val matrixB = evalStack.removeAt(evalStack.size - 1) as Matrix
                    evalStack.add(matrixB.plus(matrixA))
                }
                "-" -> {
                    val matrixA = evalStack.removeAt(evalStack.size - 1) as Matrix
                    val matrixB = evalStack.removeAt(evalStack.size - 1) as Matrix
                    evalStack.add(matrixB.minus(matrixA))
                }
                "\\times" -> {
                    val matrixA = evalStack.removeAt(evalStack.size - 1) as Matrix
                    val matrixB = evalStack.removeAt(evalStack.size - 1) as Matrix
                    evalStack.add(matrixB.times(matrixA))
                }
                "\\div" -> {
                    val matrixA = evalStack.removeAt(evalStack.size - 1) as Matrix
                    val matrixB = evalStack.removeAt(evalStack.size - 1) as Matrix
                    // Division is computed as the left operand times the inverse of the right
                    // operand.
                    evalStack.add(matrixB.times(matrixA.inverse()))
                }
                else -> {
                    // Every non-operator entry in outputStack is a Matrix only because matrixParse
                    // ran before shuntingyard.
                    evalStack.add(j as Matrix)
                }
            }
        }
        // Empty input leaves nothing on the stack, so it ends here.
        if (evalStack.size != 1) throw IllegalArgumentException("Parse Error")
        return evalStack[0] as Matrix
    }

    /**
     * Shunting-yard without parentheses. \times and \div have precedence 3, + and - have 2. An
     * operator of higher or equal precedence is moved off the stack before the incoming one is
     * pushed.
     */
    override fun shuntingyard () {
        for (token in stream) {
            // Every stream token must be a List, or this cast throws.
            val tokenIsListOfAny = token as List<*>
            if (tokenIsListOfAny[1] == "b") {
                val value = tokenIsListOfAny[0]
                if (value != null) {
                    outputStack.add(value)
                }
            } else {
                while (operStack.isNotEmpty()) {
                    val top = operStack.last()
                    val topIsListOfAny = top as List<*>
                    // Only operator tokens carry a list at index 1, so this check guards the
                    // precedence cast below.
                    if (topIsListOfAny[1] is List<*>) {
                        val topItemShouldBeListOfAny = topIsListOfAny[1] as List<*>
                        // For "A + B \times C", \times (3) does not pop + (2), which gives A B C
                        // \times +. For "A - B - C", the equal precedences pop the first minus,
                        // which gives left-associative A B - C -.
                        if ((topItemShouldBeListOfAny[1] as Int) >= (tokenIsListOfAny[1] as List<*>)[1] as Int) {
                            val topValue = topIsListOfAny[0]
                            if (topValue != null) {
                                outputStack.add(topValue)
                            }
                            operStack.removeAt(operStack.size - 1)
                            continue
                        }
                    }
                    break
                }
                operStack.add(token)
            }
        }
        // Operators still on the stack are emitted in reverse push order.
        while (operStack.isNotEmpty()) {
            val lastOp = operStack.last() as List<*>
            val lastValue = lastOp[0]
            if (lastValue != null) {
                outputStack.add(lastValue)
            }
            operStack.removeAt(operStack.size - 1)
        }
    }

    override fun tokenize () {
        // The lazy group stops at the first \end{bmatrix}, so adjacent matrices stay separate.
        // DOT_MATCHES_ALL lets the contents span line breaks.
        val bmatrixRegex = "\\\\begin\\{bmatrix\\}(.*?)\\\\end\\{bmatrix\\}".toRegex(RegexOption.DOT_MATCHES_ALL)
        val resultingTokens = mutableListOf<Any>()
        var strCursor = 0
        while (strCursor < inputString.length) {
            val part = inputString.substring(strCursor)
            when {
                part.startsWith("\\begin{bmatrix}") -> {
                    // Because part starts with \begin{bmatrix}, any match begins at index 0, so
                    // the match length is exactly the text to skip.
                    val match = bmatrixRegex.find(part)
                    if (match != null) {
                        val content = match.groupValues[1]
                        resultingTokens.add(listOf(content, "b"))
                        strCursor += match.value.length
                    } else {
                        // An unclosed matrix consumes the rest of the input.
                        strCursor = inputString.length
                    }
                }
                part.startsWith("\\times") -> {
                    resultingTokens.add(listOf("\\times", listOf("o", 3)))
                    // Six is the length of "\times".
                    strCursor += 6
                }
                part.startsWith("\\div") -> {
                    resultingTokens.add(listOf("\\div", listOf("o", 3)))
                    // Four is the length of "\div".
                    strCursor += 4
                }
                part.startsWith("+") -> {
                    resultingTokens.add(listOf("+", listOf("o", 2)))
                    strCursor++
                }
                part.startsWith("-") -> {
                    resultingTokens.add(listOf("-", listOf("o", 2)))
                    strCursor++
                }
                part[0].isWhitespace() -> {
                    strCursor++  // skip whitespace
                }
                else -> {
                    // Any other character, such as a digit outside a matrix or a parenthesis, is
                    // dropped one character at a time.
                    strCursor++  // fallback safety
                }
            }
        }
        stream = resultingTokens.toMutableList()
        var index = 0
        // Adjacent matrices get an implicit \times, so [A, B, C] becomes [A, \times, B, \times,
        // C]. The extra increment steps over the inserted token.
        while (index < stream.size - 1) {
            val current = stream[index] as List<*>
            val next = stream[index + 1] as List<*>

            if (current[1] == "b" && next[1] == "b") {
                stream.add(index + 1, listOf("\\times", listOf("o", 3)))
                index++
            }
            index++
        }
        // single is true only when the entire input is one matrix with no operators.
        if (stream.size ==1 && stream[0] is List<*>) {
            val onlyToken = stream[0] as List<*>
            single = onlyToken[1]=="b"
        }
        else {
            single = false
        }
    }
}
