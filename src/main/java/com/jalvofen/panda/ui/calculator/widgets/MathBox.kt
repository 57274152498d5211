/*
 * Keeps the expression as a tree. Each Row holds strings and Boxes, and each Box owns one or two
 * Rows and points back to the Row that contains it. The cursor is the pair row and index.
 * Inserting calls first let startInput decide whether a pending equal wipes the tree, then edit at
 * the cursor, then call changed(), which re-renders the spanned text and sends the LaTeX to
 * onExpressionChanged. Cursor moves only re-render, and equal only reports the current LaTeX.
 */
package com.jalvofen.panda.ui.calculator.widgets

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * Math input box of the calculator. Holds the expression as a tree of rows (powers, subscripts,
 * fractions, roots, brackets and absolute values each own their rows), edits it at a cursor as
 * [MathBoxController] asks, shows it as text and hands it out as LaTeX that LaTexParser reads.
 */
class MathBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr), MathBoxController {

    /**
     * owner is the Box this row belongs to, or null for the root; cursor moves climb out through
     * owner and then parent.
     */
    private class Row(val owner: Box?) {
        val atoms = mutableListOf<Any>()
    }

    private enum class Kind { SUP, SUB, FRAC, ROOT, PAREN, ABS }

    /**
     * FRAC and ROOT get two rows, read by toLatex as numerator then denominator, and as index then
     * radicand; every other kind gets one row.
     */
    private class Box(val kind: Kind, val parent: Row) {
        val rows = List(if (kind == Kind.FRAC || kind == Kind.ROOT) 2 else 1) { Row(this) }
    }

    /**
     * root is replaced rather than emptied by clear(). index ranges from 0 to row.atoms.size
     * inclusive and is where the next atom is inserted.
     */
    private var root = Row(null)
    private var row = root
    private var index = 0

    /** Set after equal: the next operator continues from "Ans", anything else starts over. */
    var clearOnNextInput = false

    /** Called with the LaTeX after every edit. */
    var onExpressionChanged: ((String) -> Unit)? = null

    /** Called with the LaTeX when = is pressed. */
    var onEqual: ((String) -> Unit)? = null

    init {
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
        // Rendering the empty tree once makes the cursor visible before any input.
        render()
    }

    /**
     * Rebuilt from the tree on every read.
     */
    val latex: String
        get() = toLatex(root)

    override fun addExpression(expression: String, isFont: Boolean) {
        // Two backslashes collapse to one, so a key sent with a doubled backslash matches the same
        // branch as the single form.
        val symbol = expression.replace("\\\\", "\\")
        // After equal, keys in CONTINUING restart from Ans, and any other key starts from an empty
        // tree.
        startInput(symbol in CONTINUING)
        when (symbol) {
            "^" -> openBox(Kind.SUP)
            "_" -> openBox(Kind.SUB)
            "(" -> openBox(Kind.PAREN)
            "\\|" -> openBox(Kind.ABS)
            "\\nthroot" -> openBox(Kind.ROOT)
            "/" -> {
                // The digits just before the cursor become the numerator.
                var start = index
                // Walks left over single digits, dots and Ans. Example: with atoms 1 + 2 3 and
                // index 4, start stops at 2, so 2 and 3 move into the numerator and the cursor
                // lands in the empty denominator. With nothing to take, the cursor stays in the
                // empty numerator.
                while (start > 0 && (row.atoms[start - 1] as? String)?.let { it == "Ans" || it.length == 1 && (it[0].isDigit() || it == ".") } == true) start--
                val numerator = row.atoms.subList(start, index).toList()
                repeat(numerator.size) { row.atoms.removeAt(start) }
                index = start
                val box = openBox(Kind.FRAC)
                box.rows[0].atoms.addAll(numerator)
                // Right after equal, startInput has already placed Ans before the cursor, so /
                // produces Ans over an empty denominator.
                if (numerator.isNotEmpty()) {
                    row = box.rows[1]
                    index = 0
                }
            }
            ")" -> {
                // Closes the innermost open bracket; a stray one is dropped.
                var r: Row = row
                // Climbs through the enclosing boxes until one is a PAREN, so boxes of other kinds
                // in between are exited along the way.
                while (r.owner != null && r.owner.kind != Kind.PAREN) r = r.owner.parent
                // A stray ) inserts nothing, but the text is still re-rendered and the LaTeX
                // reported.
                val box = r.owner ?: return changed()
                row = box.parent
                // The cursor lands right after the closed bracket box in its parent row.
                index = row.atoms.indexOf(box) + 1
            }
            else -> insert(symbol)
        }
        changed()
    }

    override fun addString(text: String) {
        startInput(false)
        // Each character becomes its own atom, which lets / pull a typed number into a numerator
        // digit by digit.
        text.forEach { insert(it.toString()) }
        changed()
    }

    /**
     * Unknown words are ignored. Only render runs, because the expression is unchanged and
     * onExpressionChanged need not fire.
     */
    override fun addKey(key: String) {
        key.split(' ').filter { it.isNotBlank() }.forEach {
            when (it) {
                "Left" -> moveLeft()
                "Right" -> moveRight()
            }
        }
        render()
    }

    override fun deleteExpression() {
        clearOnNextInput = false
        if (index > 0) {
            val atom = row.atoms[index - 1]
            // Backspacing into a non-empty box enters it at the end of its last row instead of
            // deleting it; strings and empty boxes are removed.
            if (atom is Box && !atom.isEmpty()) {
                row = atom.rows.last()
                index = row.atoms.size
            } else {
                row.atoms.removeAt(--index)
            }
        } else {
            // At the start of the root row nothing changes, yet the LaTeX is still reported.
            val box = row.owner ?: return changed()
            val position = box.parent.atoms.indexOf(box)
            val previous = box.rows.indexOf(row) - 1
            when {
                // Example: a fraction with both rows empty is removed whole. With a non-empty
                // numerator and the cursor at the start of the denominator, the cursor moves to
                // the end of the numerator instead.
                box.isEmpty() -> {
                    box.parent.atoms.removeAt(position)
                    row = box.parent
                    index = position
                }
                previous >= 0 -> {
                    row = box.rows[previous]
                    index = row.atoms.size
                }
                else -> {
                    row = box.parent
                    index = position
                }
            }
        }
        changed()
    }

    override fun deleteAllExpression() {
        clearOnNextInput = false
        clear()
        changed()
    }

    /**
     * Reports the LaTeX but changes neither the tree nor clearOnNextInput; the caller sets that
     * flag.
     */
    override fun equal() {
        onEqual?.invoke(latex)
    }

    private fun clear() {
        root = Row(null)
        row = root
        index = 0
    }

    /**
     * Acts once per equal, because the flag is reset before clearing. Ans is seeded only for
     * continuing keys.
     */
    private fun startInput(continuing: Boolean) {
        if (!clearOnNextInput) return
        clearOnNextInput = false
        clear()
        if (continuing) insert("Ans")
    }

    private fun insert(atom: Any) {
        row.atoms.add(index++, atom)
    }

    /**
     * The box is inserted at the cursor, and the cursor moves to the start of its first row.
     */
    private fun openBox(kind: Kind): Box {
        val box = Box(kind, row)
        insert(box)
        row = box.rows[0]
        index = 0
        return box
    }

    /**
     * A box counts as empty only when every one of its rows is empty.
     */
    private fun Box.isEmpty() = rows.all { it.atoms.isEmpty() }

    /**
     * Stepping right onto a box enters its first row. At the end of a row, the cursor moves to the
     * box's next row or past the box in its parent. At the end of the root it stays put.
     */
    private fun moveRight() {
        if (index < row.atoms.size) {
            val atom = row.atoms[index]
            if (atom is Box) {
                row = atom.rows.first()
                index = 0
            } else {
                index++
            }
            return
        }
        val box = row.owner ?: return
        val next = box.rows.indexOf(row) + 1
        if (next < box.rows.size) {
            row = box.rows[next]
            index = 0
        } else {
            row = box.parent
            index = row.atoms.indexOf(box) + 1
        }
    }

    /**
     * Mirrors moveRight: a box on the left is entered at the end of its last row, and leaving a
     * first row puts the cursor just before the box.
     */
    private fun moveLeft() {
        if (index > 0) {
            val atom = row.atoms[index - 1]
            if (atom is Box) {
                row = atom.rows.last()
                index = row.atoms.size
            } else {
                index--
            }
            return
        }
        val box = row.owner ?: return
        val previous = box.rows.indexOf(row) - 1
        if (previous >= 0) {
            row = box.rows[previous]
            index = row.atoms.size
        } else {
            row = box.parent
            index = row.atoms.indexOf(box)
        }
    }

    private fun changed() {
        render()
        onExpressionChanged?.invoke(latex)
    }

    private fun toLatex(r: Row): String = buildString {
        r.atoms.forEach { atom ->
            when (atom) {
                // A leading space keeps e from reading as the exponent of a number before it.
                "e" -> append(" e")
                is String -> append(atom)
                is Box -> {
                    val rows = atom.rows.map { toLatex(it) }
                    when (atom.kind) {
                        Kind.SUP -> append("^{").append(rows[0]).append('}')
                        Kind.SUB -> append("_{").append(rows[0]).append('}')
                        Kind.FRAC -> append("\\frac{").append(rows[0]).append("}{").append(rows[1]).append('}')
                        // An empty index row gives a plain square root, so the output is \sqrt{9}
                        // rather than \sqrt[]{9}.
                        Kind.ROOT -> if (rows[0].isEmpty()) append("\\sqrt{").append(rows[1]).append('}')
                        else append("\\sqrt[").append(rows[0]).append("]{").append(rows[1]).append('}')
                        Kind.PAREN -> append("\\left(").append(rows[0]).append("\\right)")
                        Kind.ABS -> append("\\left|").append(rows[0]).append("\\right|")
                    }
                }
            }
        }
    }

    private fun render() {
        val out = SpannableStringBuilder()
        appendRow(out, root)
        text = out
    }

    /**
     * In the current row the cursor is drawn before the atom at index. An empty row shows a
     * placeholder square unless the cursor is in it.
     */
    private fun appendRow(out: SpannableStringBuilder, r: Row) {
        r.atoms.forEachIndexed { i, atom ->
            if (r === row && i == index) appendCursor(out)
            when (atom) {
                is String -> out.append(DISPLAY[atom] ?: atom.removePrefix("\\"))
                is Box -> appendBox(out, atom)
            }
        }
        if (r === row && index == r.atoms.size) appendCursor(out)
        else if (r.atoms.isEmpty()) out.append('□')
    }

    private fun appendBox(out: SpannableStringBuilder, box: Box) {
        when (box.kind) {
            Kind.SUP, Kind.SUB -> {
                val start = out.length
                appendRow(out, box.rows[0])
                val span: Any = if (box.kind == Kind.SUP) SuperscriptSpan() else SubscriptSpan()
                // Both spans cover exactly the text appended for the row, including the cursor,
                // raising or lowering it and shrinking it to 0.6 size.
                out.setSpan(span, start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                out.setSpan(RelativeSizeSpan(0.6f), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Fractions are shown inline as (numerator)/(denominator).
            Kind.FRAC -> {
                out.append('(')
                appendRow(out, box.rows[0])
                out.append(")/(")
                appendRow(out, box.rows[1])
                out.append(')')
            }
            // The root index is drawn as a small superscript before the √ sign.
            Kind.ROOT -> {
                val start = out.length
                appendRow(out, box.rows[0])
                out.setSpan(SuperscriptSpan(), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                out.setSpan(RelativeSizeSpan(0.6f), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                out.append("√(")
                appendRow(out, box.rows[1])
                out.append(')')
            }
            Kind.PAREN, Kind.ABS -> {
                val bracket = if (box.kind == Kind.PAREN) "()" else "||"
                out.append(bracket[0])
                appendRow(out, box.rows[0])
                out.append(bracket[1])
            }
        }
    }

    /**
     * The cursor exists only in the displayed text as a coloured bar; toLatex never emits it.
     */
    private fun appendCursor(out: SpannableStringBuilder) {
        val start = out.length
        out.append('|')
        out.setSpan(ForegroundColorSpan(Color.rgb(0x3D, 0x7B, 0xFF)), start, out.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    private companion object {
        /** Keys that carry on from the last result when typed right after =. */
        val CONTINUING = setOf("+", "-", "\\times", "\\div", "^", "!", "/")

        /**
         * Display forms for some commands; any other atom is shown with one leading backslash
         * stripped.
         */
        val DISPLAY = mapOf(
            "\\times" to "×", "\\div" to "÷", "\\pi" to "π", "\\degree" to "°",
        )
    }
}
