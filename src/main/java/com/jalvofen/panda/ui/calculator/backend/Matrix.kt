/*
 * Dense matrix of doubles stored row by row, with element-wise addition and subtraction,
 * multiplication and transpose, plus a determinant and an inverse for the 2x2 case only. Every
 * operation builds a new Matrix rather than changing the receiver.
 */
package com.jalvofen.panda.ui.calculator.backend

import kotlin.math.abs

class Matrix(private val data: List<List<Double>>)  {
    val rows: Int = data.size
    /**
     * An empty list gives a 0 by 0 matrix; the column count is taken from the first row.
     */
    val cols: Int = if (data.isNotEmpty()) data[0].size else 0

    operator fun get(row: Int): List<Double> = data[row]
    operator fun plus(other: Matrix): Matrix {
        require(this.rows == other.rows && this.cols == other.cols) {
            "Matrix dimensions must match"
        }
        return Matrix(
            data = List(rows) { i ->
                List(cols) { j ->
                    this.data[i][j] + other.data[i][j]
                }
            }
        )
    }
    operator fun minus(other: Matrix): Matrix {
        require(this.rows == other.rows && this.cols == other.cols) {
            "Matrix dimensions must match"
        }
        return Matrix(
            data = List(rows) { i ->
                List(cols) { j ->
                    this.data[i][j] - other.data[i][j]
                }
            }
        )
    }

    /**
     * Entry (i, j) is the dot product of row i with column j, so a 2x3 times a 3x2 gives a 2x2.
     */
    operator fun times(other: Matrix): Matrix {
        require(this.cols == other.rows) {
            "Matrix dimensions must match for multiplication"
        }
        return Matrix(
            data = List(rows) { i ->
                List(other.cols) { j ->
                    (0 until cols).sumOf { k ->
                        this.data[i][k] * other.data[k][j]
                    }
                }
            }
        )
    }

    fun det(): Double {
        require(rows == cols) { "Matrix must be square for determinant" }
        // Only the 2x2 case is computed; every other square size throws
        // UnsupportedOperationException.
        return when (rows) {
            2 -> data[0][0] * data[1][1] - data[0][1] * data[1][0]
            else -> throw UnsupportedOperationException("Determinant not implemented for matrices larger than 2x2")
        }
    }

    fun inverse(): Matrix {
        require(rows == cols) { "Matrix must be square for inverse" }
        return when (rows) {
            2 -> {
                val det = det()
                // Rejects a determinant with magnitude under 1e-10; otherwise the entries are
                // swapped or negated and scaled, so [[2,0],[0,4]] inverts to [[0.5,0],[0,0.25]].
                if (abs(det) < 1e-10) throw IllegalArgumentException("Matrix is not invertible")
                val invDet = 1 / det
                Matrix(listOf(
                    mutableListOf(data[1][1] * invDet, -data[0][1] * invDet),
                    mutableListOf(-data[1][0] * invDet, data[0][0] * invDet)
                ))
            }
            else -> throw UnsupportedOperationException("Inverse not implemented for matrices larger than 2x2")
        }
    }

    /**
     * Element (j, i) of the result is element (i, j) here, so a 2x3 matrix yields a 3x2.
     */
    fun transpose(): Matrix {
        return Matrix(
            data = List(cols) { j ->
                List(rows) { i ->
                    data[i][j]
                }
            }
        )
    }

    /**
     * Renders LaTeX-style rows: entries joined by & and rows by two backslashes, for example
     * 1.0&2.0 then 3.0&4.0.
     */
    override fun toString() =
        data.joinToString("\\\\") { row -> row.joinToString("&") }


}
