package com.jalvofen.panda.ui.calculator.backend

import kotlin.math.pow

class LaTexParser(inputString: String, isRadMode: Boolean = true) : Parser(inputString, isRadMode) {

    /**
     * Copy of the constructor flag, read only through isRadMode.
     */
    private val radMode = isRadMode

    /**
     * Walks the postfix tokens left to right: operands are pushed, and each operator or function
     * pops its operands, newest first, and pushes one Double. Every case checks the stack depth
     * before popping, so a missing operand surfaces as IllegalArgumentException rather than an
     * index error. For "2+3\times4" outputStack is 2 3 4 \times +, which evaluates to 2, then 12,
     * then 14.
     */
    override fun parse(): Any {
        // tokenize must run first because shuntingyard reads the stream it builds, and the loop
        // below reads the outputStack that shuntingyard fills.
        tokenize()
        shuntingyard()

        val result = mutableListOf<Any>()
        for (token in outputStack) {
            when (token) {
                "+" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for addition")
                    val b = result.removeAt(result.lastIndex)
                    val a = result.removeAt(result.lastIndex)
                    result.add(add(a, b))
                }
                "-" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for subtraction")
                    val b = result.removeAt(result.lastIndex)
                    val a = result.removeAt(result.lastIndex)
                    result.add(subtract(a, b))
                }
                "\\times" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for multiplication")
                    val b = result.removeAt(result.lastIndex)
                    val a = result.removeAt(result.lastIndex)
                    result.add(multiply(a, b))
                }
                "\\div" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for division")
                    val b = result.removeAt(result.lastIndex)
                    val a = result.removeAt(result.lastIndex)
                    result.add(divide(a, b))
                }
                "\\frac" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for fraction")
                    val denom = result.removeAt(result.lastIndex)
                    val numer = result.removeAt(result.lastIndex)
                    result.add(divide(numer, denom))
                }
                "^" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for power")
                    val b = result.removeAt(result.lastIndex)
                    val a = result.removeAt(result.lastIndex)
                    result.add(power(a, b))
                }
                "\\sin" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for sine")
                    val a = result.removeAt(result.lastIndex)
                    // In degree mode the angle is scaled by π/180 first, so an input of 30 becomes
                    // about 0.5236 and sine gives 0.5.
                    result.add(if (isRadMode()) sin(a) else sin(multiply(a, Math.PI / 180)))
                }
                "\\cos" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for cosine")
                    val a = result.removeAt(result.lastIndex)
                    result.add(if (isRadMode()) cos(a) else cos(multiply(a, Math.PI / 180)))
                }
                "\\tan" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for tangent")
                    val a = result.removeAt(result.lastIndex)
                    result.add(if (isRadMode()) tan(a) else tan(multiply(a, Math.PI / 180)))
                }
                "\\arcsin" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for arcsine")
                    val a = result.removeAt(result.lastIndex)
                    // asin, acos and atan return radians; in degree mode the result is scaled by
                    // 180/π, so arcsin of 0.5 gives 30.
                    result.add(if (isRadMode()) asin(a) else multiply(asin(a), 180 / Math.PI))
                }
                "\\arccos" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for arccosine")
                    val a = result.removeAt(result.lastIndex)
                    result.add(if (isRadMode()) acos(a) else multiply(acos(a), 180 / Math.PI))
                }
                "\\arctan" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for arctangent")
                    val a = result.removeAt(result.lastIndex)
                    result.add(if (isRadMode()) atan(a) else multiply(atan(a), 180 / Math.PI))
                }
                "\\ln" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for natural logarithm")
                    val a = result.removeAt(result.lastIndex)
                    result.add(ln(a))
                }
                "\\log" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for logarithm")
                    val a = result.removeAt(result.lastIndex) // Argument
                    val b = result.removeAt(result.lastIndex) // Base
                    result.add(logBase(b, a)) // log_base(a) = ln(a) / ln(b)
                }
                "\\lg" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for base-10 logarithm")
                    val a = result.removeAt(result.lastIndex)
                    result.add(logBase(10.0, a))
                }
                "\\sqrt" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for square root")
                    val a = result.removeAt(result.lastIndex)
                    result.add(sqrt(a))
                }
                "\\nrt" -> {
                    if (result.size < 2) throw IllegalArgumentException("Insufficient operands for nth root")
                    val a = result.removeAt(result.lastIndex) // Radicand
                    val b = result.removeAt(result.lastIndex) // n
                    result.add(power(a, divide(1.0, b))) // n√a = a^(1/n)
                }
                "\\abs" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for absolute value")
                    val a = result.removeAt(result.lastIndex)
                    result.add(abs(a))
                }
                "!" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for factorial")
                    val a = result.removeAt(result.lastIndex)
                    try {
                        val n = toDouble(a).takeIf { it >= 0 && it == it.toInt().toDouble() && it < 20 }?.toInt()
                            ?: throw IllegalArgumentException("Unable to do factorial")
                        result.add((1..n).fold(1L) { acc, i -> acc * i }.toDouble())
                    } catch (e: Exception) {
                        throw IllegalArgumentException("Invalid operand for factorial: $a")
                    }
                }
                "\\%" -> {
                    if (result.size < 1) throw IllegalArgumentException("Insufficient operands for percent")
                    val a = result.removeAt(result.lastIndex)
                    result.add(divide(a, 100.0))
                }
                is String -> result.add(token)
                is Number -> result.add(token)
                else -> result.add(token)
            }
        }
        // A well-formed expression leaves exactly one value; leftovers mean some operands were
        // never joined by an operator.
        if (result.size != 1) throw IllegalArgumentException("Parse Error: Expected 1 result, got ${result.size}")
        return result[0]
    }

    // Tokens are [value, kind]: "b" operand, "f" function, "l"/"r" opening/closing bracket,
    // "u" subscript; operators carry ["o", precedence, associativity] as their kind.
    override fun tokenize() {
        // Rejects \degree at the start of the input or after any non-digit, so "45\degree" passes
        // while "x\degree" throws.
        if ("(?:\\D|^)\\\\degree".toRegex().containsMatchIn(inputString)) {
            throw IllegalArgumentException("Unable to parse: a number must precede the \\degree symbol.")
        }

        val output = mutableListOf<Any>()
        var i = 0

        // Each branch consumes a fixed-length prefix of the remaining text, and branches are tried
        // in order, so a longer name sharing a prefix must come first, as \sqrt[ does before
        // \sqrt.
        while (i < inputString.length) {
            val remaining = inputString.substring(i)

            // Number
            if (remaining[0].isDigit()) {
                var len = 1
                while (len < remaining.length && (remaining[len].isDigit() || remaining[len] == '.')) len++
                if (len < remaining.length && (remaining[len] == 'e' || remaining[len] == 'E')) {
                    var expLen = len + 1
                    if (expLen < remaining.length && (remaining[expLen] == '+' || remaining[expLen] == '-')) expLen++
                    if (expLen < remaining.length && remaining[expLen].isDigit()) {
                        len = expLen
                        while (len < remaining.length && remaining[len].isDigit()) len++
                    }
                }
                val numStr = remaining.substring(0, len)
                val numValue = numStr.toDoubleOrNull() ?: 0.0
                output.add(listOf(numValue, "b"))
                i += len
                continue
            }

            // Constants
            if (remaining.startsWith("\\pi")) {
                output.add(listOf(Math.PI, "b"))
                i += 3
            } else if (remaining.startsWith("e") && (remaining.length == 1 || !remaining[1].isLetterOrDigit())) {
                output.add(listOf(Math.E, "b"))
                i += 1
            } else if (remaining.startsWith(" e")) {
                output.add(listOf(Math.E, "b"))
                i += 2
            } else if (remaining[0] == 'x' || remaining[0] == 'y') {
                output.add(listOf(remaining[0].toString(), "b"))
                i += 1
            } else if (remaining.startsWith("\\degree")) {
                // \degree becomes the factor π/180, which implicit multiplication joins to the
                // number before it, so "180\degree" evaluates to π.
                output.add(listOf(Math.PI / 180, "b"))
                i += 7
            }
            // Functions, brackets and operators
            else if (remaining.startsWith("\\sqrt[")) {
                output.add(listOf("\\nrt", "f"))
                i += 5
            } else if (remaining.startsWith("\\sqrt")) {
                output.add(listOf("\\sqrt", "f"))
                i += 5
            } else if (remaining.startsWith("\\sin")) {
                output.add(listOf("\\sin", "f"))
                i += 4
            } else if (remaining.startsWith("\\cos")) {
                output.add(listOf("\\cos", "f"))
                i += 4
            } else if (remaining.startsWith("\\tan")) {
                output.add(listOf("\\tan", "f"))
                i += 4
            } else if (remaining.startsWith("\\arcsin")) {
                output.add(listOf("\\arcsin", "f"))
                i += 7
            } else if (remaining.startsWith("\\arccos")) {
                output.add(listOf("\\arccos", "f"))
                i += 7
            } else if (remaining.startsWith("\\arctan")) {
                output.add(listOf("\\arctan", "f"))
                i += 7
            } else if (remaining.startsWith("\\ln")) {
                output.add(listOf("\\ln", "f"))
                i += 3
            } else if (remaining.startsWith("\\lg")) {
                output.add(listOf("\\lg", "f"))
                i += 3
            } else if (remaining.startsWith("\\frac")) {
                output.add(listOf("\\frac", "f"))
                i += 5
            } else if (remaining.startsWith("\\log")) {
                output.add(listOf("\\log", "f"))
                i += 4
            } else if (remaining.startsWith("\\left(")) {
                output.add(listOf("\\left(", "l"))
                i += 6
            } else if (remaining.startsWith("\\left|")) {
                output.add(listOf("\\left|", "l"))
                i += 6
            } else if (remaining.startsWith("\\left[")) {
                output.add(listOf("\\left[", "l"))
                i += 6
            } else if (remaining.startsWith("{")) {
                output.add(listOf("{", "l"))
                i += 1
            } else if (remaining.startsWith("[")) {
                output.add(listOf("[", "l"))
                i += 1
            } else if (remaining.startsWith("\\right)")) {
                output.add(listOf("\\right)", "r"))
                i += 7
            } else if (remaining.startsWith("\\right|")) {
                output.add(listOf("\\right|", "r"))
                i += 7
            } else if (remaining.startsWith("\\right]")) {
                output.add(listOf("\\right]", "r"))
                i += 7
            } else if (remaining.startsWith("}")) {
                output.add(listOf("}", "r"))
                i += 1
            } else if (remaining.startsWith("]")) {
                output.add(listOf("]", "r"))
                i += 1
            } else if (remaining.startsWith("+")) {
                // Operator kinds carry precedence and associativity: + and - at 2, \times and \div
                // at 3, ^ at 4 and right-associative, ! and \% at 5.
                output.add(listOf("+", listOf("o", 2, "l")))
                i += 1
            } else if (remaining.startsWith("-")) {
                output.add(listOf("-", listOf("o", 2, "l")))
                i += 1
            } else if (remaining.startsWith("\\times")) {
                output.add(listOf("\\times", listOf("o", 3, "l")))
                i += 6
            } else if (remaining.startsWith("\\div")) {
                output.add(listOf("\\div", listOf("o", 3, "l")))
                i += 4
            } else if (remaining.startsWith("^")) {
                output.add(listOf("^", listOf("o", 4, "r")))
                i += 1
            } else if (remaining.startsWith("!")) {
                output.add(listOf("!", listOf("o", 5, "l")))
                i += 1
            } else if (remaining.startsWith("\\%")) {
                output.add(listOf("\\%", listOf("o", 5, "l")))
                i += 2
            } else if (Regex("^_(\\d+)").find(remaining) != null) {
                val match = Regex("^_(\\d+)").find(remaining)!!
                val value = match.groupValues[1].toDouble()
                output.add(listOf(value, "u"))
                i += match.value.length
            } else if (remaining.startsWith("_")) {
                output.add(listOf("_", "u"))
                i += 1
            } else if (remaining[0].isWhitespace()) {
                i += 1
            } else {
                i += 1
            }
        }

        // stream is replaced by a new list on every call, so tokens from an earlier call do not
        // carry over.
        stream = output.toMutableList()

        // A leading minus becomes a subtraction from zero
        if (stream.isNotEmpty() && stream[0] is List<*>) {
            val firstToken = stream[0] as List<*>
            if (firstToken[0] == "-" && stream.size > 1) {
                val nextTokens = listOf("b", "f", "l")
                if (nextTokens.contains((stream[1] as List<*>)[1])) {
                    // "-3" becomes 0 - 3; a minus followed by an operator or closing bracket gets
                    // no zero.
                    stream.add(0, listOf(0.0, "b"))
                }
            }
        }

        if (stream.isNotEmpty() && stream[0] is List<*>) {
            val firstToken = stream[0] as List<*>
            // A factorial with nothing before it has no operand.
            if (firstToken[0] == "!") {
                throw IllegalArgumentException("Unable to parse")
            }
        }

        // Walks adjacent pairs while inserting into stream; each insertion bumps j, so the loop
        // resumes at the token it was examining, now one place further right.
        var j = 0
        while (j < stream.size - 1) {
            val token1 = stream[j] as List<*>
            val token2 = stream[j + 1] as List<*>

            if (j > 0 && j < stream.size - 1) {
                val prevToken = stream[j - 1] as List<*>
                // A minus right after an opening bracket gets a zero before it, so
                // "\left(-2\right)" becomes (0 - 2); after j++ the previous token is that zero, so
                // the rule does not fire twice.
                if (prevToken[1] == "l" && token1[0] == "-" && listOf("b", "f", "l").contains(token2[1])) {
                    stream.add(j, listOf(0.0, "b"))
                    j++
                    continue
                }
            }

            // A number followed by a number, constant, function or opening bracket multiplies,
            // whatever operators the rest of the stream holds.
            if (j < stream.size - 1 && token1[1] == "b" && listOf("b", "f", "l").contains(token2[1])) {
                // Inserted at j+1, so for "2\pi" the stream reads 2 × π.
                stream.add(j + 1, listOf("\\times", listOf("o", 3, "l")))
                j++
                continue
            }

            // A closing bracket followed by a number or function also multiplies, so
            // "\left(2\right)3" becomes (2) × 3.
            if (j < stream.size - 1 && token1[1] == "r" && listOf("b", "f").contains(token2[1])) {
                stream.add(j + 1, listOf("\\times", listOf("o", 3, "l")))
                j++
                continue
            }

            if (j < stream.size - 1 && token1[0] == "!" && listOf("l", "f").contains(token2[1])) {
                stream.add(j + 1, listOf("\\times", listOf("o", 3, "l")))
                j++
                continue
            }

            // A closing bracket or operator may not follow an operator unless that operator is at
            // precedence 5 (! or \%), nor an opening bracket or function. So "3!+1" passes while
            // "2+\times3" and "\left(\right)2" throw.
            if (j > 0 && (token1[1] == "r" || token1[1] is List<*>)) {
                val prevToken = stream[j - 1] as List<*>
                if (prevToken[1] is List<*> && (prevToken[1] as List<*>)[1] != 5) {
                    throw IllegalArgumentException("Unable to parse")
                }
                if (prevToken[1] in listOf("l", "f")) {
                    throw IllegalArgumentException("Unable to parse")
                }
            }

            if (j > 0 && token1[1] is List<*> && (token1[1] as List<*>)[0] == "o" &&
                (stream[j - 1] as List<*>)[1] in listOf("l", "f")) {
                throw IllegalArgumentException("Unable to parse")
            }

            j++
        }
    }

    /**
     * Operands go straight to outputStack, while brackets, functions and operators wait on
     * operStack until a later token or the end of input releases them.
     */
    override fun shuntingyard() {
        for (k in 0 until stream.size) {
            val token = stream[k] as List<*>
            when (val typeOrValue = token[1]) {
                "b" -> {
                    // Only the value is emitted; kind tags are not carried into outputStack.
                    token[0]?.let { outputStack.add(it) }
                }
                "l" -> {
                    // \left| pushes an \abs function beneath the bracket, so when \right| removes
                    // the bracket the \abs is still pending and is emitted later like any
                    // function.
                    if (token[0] == "\\left|") {
                        operStack.add(listOf("\\abs", "f"))
                    }
                    operStack.add(token)
                }
                "r" -> {
                    // Emits everything above the nearest opening bracket and discards that
                    // bracket. Functions pushed before the bracket stay below it, which is how
                    // \frac{6}{3} keeps \frac until the end and outputs 6 3 \frac.
                    while (operStack.isNotEmpty()) {
                        val topToken = operStack.last() as List<*>
                        if (topToken[1] == "l") {
                            operStack.removeAt(operStack.lastIndex)
                            break
                        }
                        topToken[0]?.let { outputStack.add(it) }
                        operStack.removeAt(operStack.lastIndex)
                    }
                }
                "f" -> operStack.add(token)
                "u" -> {
                    // Only numeric subscripts become operands; a bare "_" marker is dropped.
                    if (token[0] is Number) {
                        token[0]?.let { outputStack.add(it) }
                    }
                }
                else -> {
                    // Pending functions are always emitted before an incoming operator, so "\sin
                    // 30+1" becomes 30 \sin 1 + and applies sine to 30 alone.
                    while (operStack.isNotEmpty()) {
                        val topToken = operStack.last() as List<*>
                        if (topToken[1] == "f") {
                            topToken[0]?.let { outputStack.add(it) }
                            operStack.removeAt(operStack.lastIndex)
                            continue
                        }
                        // Stops at an opening bracket, since brackets carry a string kind rather
                        // than an operator list.
                        if (topToken[1] !is List<*>) break
                        val topOp = topToken[1] as List<*>
                        val currOp = typeOrValue as List<*>
                        val greaterPrecedence = (topOp[1] as Int) > (currOp[1] as Int)
                        // Equal precedence pops only when the stacked operator is
                        // left-associative. So 8-3-2 becomes 8 3 - 2 -, giving 3, while 2^3^2
                        // becomes 2 3 2 ^ ^, giving 512.
                        val leftAssociative = (topOp[1] as Int) == (currOp[1] as Int) && topOp[2] == "l"
                        if (greaterPrecedence || leftAssociative) {
                            topToken[0]?.let { outputStack.add(it) }
                            operStack.removeAt(operStack.lastIndex)
                        } else {
                            break
                        }
                    }
                    operStack.add(token)
                }
            }
        }
        // Whatever is still pending, operators and functions alike, is emitted last-in first.
        while (operStack.isNotEmpty()) {
            val topToken = operStack.last() as List<*>
            topToken[0]?.let { outputStack.add(it) }
            operStack.removeAt(operStack.lastIndex)
        }
    }

    fun add(left: Any?, right: Any?): Double {
        val a = toDouble(left)
        val b = toDouble(right)
        return a + b
    }

    fun subtract(left: Any?, right: Any?): Double {
        val a = toDouble(left)
        val b = toDouble(right)
        return a - b
    }

    fun multiply(left: Any?, right: Any?): Double {
        val a = toDouble(left)
        val b = toDouble(right)
        return a * b
    }

    /**
     * The divisor is checked first, and the quotient must also be finite, so 1e308 divided by
     * 1e-10, which overflows to infinity, throws.
     */
    fun divide(left: Any?, right: Any?): Double {
        val b = toDouble(right)
        if (b == 0.0) throw IllegalArgumentException("Division by zero")
        val a = toDouble(left)
        val result = a / b
        if (result.isNaN() || result.isInfinite()) throw IllegalArgumentException("Invalid division result")
        return result
    }

    /**
     * No domain check: results follow Double.pow, so a negative base with a fractional exponent
     * gives NaN rather than an exception.
     */
    fun power(left: Any?, right: Any?): Double {
        val baseVal = toDouble(left)
        val exponentVal = toDouble(right)
        return baseVal.pow(exponentVal)
    }

    /**
     * Takes radians; degree conversion happens in parse.
     */
    fun sin(operand: Any?): Double {
        val value = toDouble(operand)
        return Math.sin(value)
    }

    fun cos(operand: Any?): Double {
        val value = toDouble(operand)
        return Math.cos(value)
    }

    fun tan(operand: Any?): Double {
        val value = toDouble(operand)
        return Math.tan(value)
    }

    fun asin(operand: Any?): Double {
        val value = toDouble(operand)
        // Out-of-range and NaN input throw instead of returning the NaN that Math.asin would give.
        if (value < -1 || value > 1 || value.isNaN()) {
            throw IllegalArgumentException("Domain error: asin input out of [-1,1]")
        }
        return Math.asin(value)
    }

    fun acos(operand: Any?): Double {
        val value = toDouble(operand)
        if (value < -1 || value > 1 || value.isNaN()) {
            throw IllegalArgumentException("Domain error: acos input out of [-1,1]")
        }
        return Math.acos(value)
    }

    fun atan(operand: Any?): Double {
        val value = toDouble(operand)
        return Math.atan(value)
    }

    /**
     * Zero and negatives throw; an infinite input, which Math.log maps to infinity, is rejected by
     * the result check.
     */
    fun ln(operand: Any?): Double {
        val value = toDouble(operand)
        if (value <= 0 || value.isNaN()) {
            throw IllegalArgumentException("Domain error: ln input must be > 0")
        }
        val result = Math.log(value)
        if (result.isNaN() || result.isInfinite()) throw IllegalArgumentException("Invalid ln result")
        return result
    }

    /**
     * Computes ln(operand)/ln(base) with no domain checks, so base 2 of 8 gives 2.079/0.693 = 3.
     * Base 1 divides by Math.log(1) = 0.0 and yields an infinite or NaN Double instead of an
     * exception.
     */
    fun logBase(base: Any?, operand: Any?): Double {
        val argValue = toDouble(operand)
        val baseValue = toDouble(base)
        return Math.log(argValue) / Math.log(baseValue)
    }

    /**
     * Negative input throws; an infinite input passes the first test, but its infinite root is
     * rejected.
     */
    fun sqrt(operand: Any?): Double {
        val value = toDouble(operand)
        if (value < 0 || value.isNaN()) {
            throw IllegalArgumentException("Domain error: sqrt input must be >= 0")
        }
        val result = Math.sqrt(value)
        if (result.isNaN() || result.isInfinite()) throw IllegalArgumentException("Invalid sqrt result")
        return result
    }

    fun abs(operand: Any?): Double {
        val value = toDouble(operand)
        return Math.abs(value)
    }

    /**
     * Numbers convert directly and numeric strings are parsed; any other string, such as a
     * variable name "x", and null become 0.0.
     */
    fun toDouble(value: Any?): Double {
        return when (value) {
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull() ?: 0.0
            else -> 0.0
        }
    }

    /**
     * Returns the value captured at construction; parse consults it for every trig case.
     */
    override fun isRadMode(): Boolean {
        return radMode
    }
}
