/*
 * Numeric helpers for the calculator. calc coerces a parsed value to a number, maps huge
 * magnitudes to infinity, turns whole values into Long through intCheck and rounds to the given
 * number of decimals. formatNumber then renders the value as text. deci2frac expands a double into
 * continued-fraction terms, and _contfrac2frac folds those back into a numerator and denominator
 * pair.
 */
@file:JvmName("MathmodelKt")

package com.jalvofen.panda.ui.calculator.backend

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.round

/**
 * Folds the terms from the last one backwards, for example [0, 2] starts as [2, 1], reverses to
 * [1, 2] and adds 2*0, giving [1, 2], that is 1/2.
 */
fun _contfrac2frac(cont: List<Int>): List<Int> {
    val frac = mutableListOf(1, 1)
    frac[0] = cont.last()
    val conf = cont.toMutableList()
    conf.removeAt(conf.size-1)
    repeat(conf.size) {
        frac.reverse()
        frac[0]+= (frac.last() * conf.last())
        conf.removeAt(conf.size-1)
    }
    return frac
}

fun roundToPrecision(value: Number, precision: Int): Number {
    if (precision <= 0) return value
    if (value is Long || value is Int) return value

    val d = value.toDouble()
    val factor = 10.0.pow(precision)
    val rounded = round(d * factor) / factor
    // Whole results come back as Long, for example 2.0000000001 at precision 8 rounds to 2.0 and
    // is returned as 2.
    return if (rounded == rounded.toLong().toDouble()) rounded.toLong() else rounded
}

fun formatNumber(value: Number, precision: Int): String {

    // already exact
    if (value is Long || value is Int) return value.toString()

    val v = value.toDouble()
    if (v.isNaN() || v.isInfinite()) return "Error"

    // whole-number check against the truncated value
    val nearestInt = v.toLong()
    // toLong truncates toward zero, so 2.9999999999 is not caught here; BigDecimal at scale 8
    // rounds it to "3".
    if (abs(v - nearestInt) < 1e-9) {
        return nearestInt.toString()
    }

    return BigDecimal.valueOf(v)
        .setScale(precision, RoundingMode.HALF_UP)
        .stripTrailingZeros()
        .toPlainString()
}

fun calc(mathexp: Any, precision: Int): Number {
    val rawVal: Number = when (mathexp) {
        is Number -> {
            val d = mathexp.toDouble()
            intCheck(
                if (abs(d) > 16_331_239_353_195_369.0) {
                    if (d > 0) Double.POSITIVE_INFINITY else Double.NEGATIVE_INFINITY
                } else {
                    d
                }
            )
        }
        is String -> {
            // Unparseable strings count as 0.0.
            val d = mathexp.toDoubleOrNull() ?: 0.0
            intCheck(
                if (abs(d) > 16_331_239_353_195_369.0) {
                    if (d > 0) Double.POSITIVE_INFINITY else Double.NEGATIVE_INFINITY
                } else {
                    d
                }
            )
        }
        else -> {
            try {
                val d = mathexp.toString().toDoubleOrNull() ?: 0.0
                intCheck(
                    if (abs(d) > 16_331_239_353_195_369.0) {
                        if (d > 0) Double.POSITIVE_INFINITY else Double.NEGATIVE_INFINITY
                    } else {
                        d
                    }
                )
            } catch (e: Exception) {
                // Only this branch swallows intCheck failures, including the infinity case, and
                // turns them into 0.0.
                0.0
            }
        }
    }
    return roundToPrecision(rawVal, precision)
}

fun deci2frac(a: Number): List<Int> {
    var x = a.toDouble()
    val cont = mutableListOf<Int>()

    repeat(50) {
        val fl = x.toInt()
        cont.add(fl)

        val frac = x - fl

        // The tolerance grows tenfold for each digit of the integer part, for example 1e-12 when
        // fl is 123.
        var err = 1e-15
        var temp = fl
        while (temp > 0) {
            temp /= 10
            err *= 10
        }

        if (abs(frac) < err || abs(1 - frac) < err) {
            // A fractional part just below 1 bumps the last term up by one instead of adding a
            // huge reciprocal term.
            if (abs(1 - frac) < err) cont[cont.size - 1]++
            return _contfrac2frac(cont)
        }

        x = 1 / frac
    }
    // Reached when 50 terms never meet the tolerance.
    throw Exception("Unable to transfer decimal to frac")
}

/**
 * Whole doubles become Long and all other values stay Double, for example 3.0 gives 3 and 3.5
 * stays 3.5; infinity fails the range check and throws.
 */
fun intCheck(a: Number): Number {
    val v = a.toDouble()
    return if (ceil(v) == floor(v)) {
        // check Long range
        if (v < Long.MIN_VALUE.toDouble() || v > Long.MAX_VALUE.toDouble())
            throw IllegalArgumentException("Integer out of Long range")
        v.toLong()   // ⬅ return Long
    } else {
        v            // ⬅ return Double
    }
}
