/*
 * Builds an on-screen calculator keyboard as a list of MyButton views and shows them in a
 * five-column RecyclerView grid. The integer under the "position" argument picks one of two
 * layouts, and both start with the same five editing keys. Each key's onPressed lambda calls a
 * private action function. That function forwards expression strings, plain strings or key names
 * to the MathBoxController owned by the hosting CalculatorActivity. When the host is another
 * activity the controller is null, so every press is silently ignored. Each layout has 25 keys, so
 * the grid fills exactly five rows of five.
 */
package com.jalvofen.panda.ui.calculator.keyboard

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter4.BaseQuickAdapter
import com.chad.library.adapter4.viewholder.QuickViewHolder
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseFragment
import com.jalvofen.panda.R
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.databinding.FragmentMathKeyboardBinding
import com.jalvofen.panda.ui.calculator.CalculatorActivity
import com.jalvofen.panda.ui.calculator.widgets.MathBoxController

/**
 * The keys are built once per initView call, and the adapter shows those same View instances
 * instead of inflating a view per key.
 */
class MathKeyboardFragment() :
    BaseFragment<BaseViewModel, FragmentMathKeyboardBinding>() {
    companion object {
        /**
         * Callers put an Int under this key; 0, a missing key or missing arguments select the
         * square layout, and any other value selects the scientific one.
         */
        val EXTRA_MATH_POSITION: String
            get() = POSITION_KEY
        private const val POSITION_KEY = "position"
    }


    /**
     * Computed when the fragment is constructed: 48dp converted to pixels and passed to every
     * image key, so all icons share one size.
     */
    val iconSize : Int = SizeUtils.dp2px(48.toFloat())

    /**
     * Applied only to the digit keys, together with isSetBold, so digits stand out from operator
     * and function keys.
     */
    val numberFontSize: Float = 30f

    /**
     * 分隔线颜色
     */
    private val dividerColor: Int
        get() {
            // Uses the activity's themed colour while attached; before attach or after detach it
            // falls back to a fixed colour looked up through ColorUtils.
            return activity?.let {
                ContextCompat.getColor(
                    it,
                    R.color.color_divider
                )
            } ?: run {
                ColorUtils.getColor(R.color.c_dddddd)
            }
        }

    /**
     * Looked up again on every access rather than cached. requireActivity throws
     * IllegalStateException if the fragment is not attached, so this must only be read while it
     * is.
     */
    val mathBoxController: MathBoxController?
        get() {
            return if (requireActivity() is CalculatorActivity) {
                (requireActivity() as CalculatorActivity).mathBoxController
            } else {
                null
            }
        }

    /**
     * Falls back to 0, a fully transparent ARGB value, when there is no activity. It is read only
     * by buildCommonKeys, so only the first row gets this background.
     */
    private val keyBackgroundColor: Int
        get() {
            return activity?.let {
                ContextCompat.getColor(
                    it,
                    R.color.keyboard_first_bg
                )
            } ?: run {
                0
            }
        }

    /**
     * Like keyBackgroundColor, this falls back to 0 when detached and is applied only to the five
     * common keys.
     */
    private val keyPressedColor: Int
        get() {
            return activity?.let {
                ContextCompat.getColor(
                    it,
                    R.color.keyboard_first_pressed_bg
                )
            } ?: run {
                0
            }
        }

    /**
     * Order is layout: the grid fills rows left to right, so after the common row this yields x²,
     * ⁿ√, 7, 8, 9 / π, E, 4, 5, 6 / ×, ÷, 1, 2, 3 / +, -, 0, ., =. Adding or removing a key shifts
     * every later key to a new cell.
     */
    private fun buildSquareLayout(): List<MyButton> {
        val keys = buildCommonKeys().toMutableList()

        val startRow = MyButton(requireContext()).apply {
            onPressed = { insertSquare() }
            setChildImage(R.drawable.calculator_keyboard_pow2, iconSize)
        }
        val endRow = MyButton(requireContext()).apply {
            onPressed = { insertNthRoot() }
            setChildImage(R.drawable.calculator_keyboard_nthroot, iconSize)
        }
        keys.add(startRow)
        keys.add(endRow)

        // Each loop captures its own i, so the 7 key sends "7"; the three digit helpers differ
        // only in name.
        for (i in 7..9) {
            keys.add(MyButton(requireContext()).apply {
                isSetBold = true
                fontSize = numberFontSize
                setChildText("$i")
                onPressed = { insertHighDigit(i) }
            })
        }
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertPiConstant() }
            setChildText("π")
        })
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertScientificNotation() }
            setChildText("E")
        })

        for (i in 4..6) {
            keys.add(MyButton(requireContext()).apply {
                isSetBold = true
                fontSize = numberFontSize
                setChildText("$i")
                onPressed = { insertMiddleDigit(i) }
            })
        }
        keys.add(MyButton(requireContext()).apply {
            setChildText("×")
            onPressed = { insertTimes() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("÷")
            onPressed = { insertDivide() }
        })

        for (i in 1..3) {
            keys.add(MyButton(requireContext()).apply {
                isSetBold = true
                fontSize = numberFontSize
                setChildText("$i")
                onPressed = { insertLowDigit(i) }
            })
        }
        keys.add(MyButton(requireContext()).apply {
            setChildText("+")
            onPressed = { insertPlus() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("-")
            onPressed = { insertMinus() }
        })

        keys.add(MyButton(requireContext()).apply {
            isSetBold = true
            fontSize = numberFontSize
            setChildText("0")
            onPressed = { insertZero() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText(".")
            onPressed = { insertDecimalPoint() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("=")
            onPressed = { onEqualButtonPressed() }
        })

        return keys
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Elvis binds tighter than ==, so this reads (getInt ?: 0) == 0; Bundle.getInt also
        // returns 0 for an absent key.
        val layout = if (arguments?.getInt(POSITION_KEY)?:0 == 0) {
            buildSquareLayout()
        } else {
            buildScientificLayout()
        }

        val keyboardAdapter = KeyboardAdapter()
        // Five columns matches the five keys per row in both layouts; changing the span count
        // without regrouping the keys breaks the row structure.
        mDatabind.recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
        mDatabind.recyclerView.adapter = keyboardAdapter
        // Draws 1dp lines between cells in the divider colour resolved at this moment.
        val decoration = GridDividerDecoration(SizeUtils.dp2px(1f), dividerColor)
        mDatabind.recyclerView.addItemDecoration(decoration)
        keyboardAdapter.submitList(layout)
    }

    private fun insertZero() {
        mathBoxController?.addExpression("0")
    }

    private fun insertDecimalPoint() {
        mathBoxController?.addExpression(".")
    }

    /**
     * Sends equal to the controller first and logs the analytics event even when the controller is
     * null.
     */
    private fun onEqualButtonPressed() {
        mathBoxController?.equal()
        FirebaseLogger.logEvent("Calculator_Equal_Click")
    }

    /**
     * Sends the power sign and the exponent as two separate expressions: "^" then "2".
     */
    private fun insertSquare() {
        mathBoxController?.addExpression("^")
        mathBoxController?.addExpression("2")
    }

    private fun insertNthRoot() {
        // The Kotlin literal yields two backslashes before nthroot, whereas "\\pi" yields one; the
        // controller receives them exactly as written.
        mathBoxController?.addExpression("\\\\nthroot")
    }

    private fun insertHighDigit(i: Int) {
        mathBoxController?.addExpression("$i")
    }

    private fun insertPiConstant() {
        mathBoxController?.addExpression("\\pi")
    }

    /**
     * Sends three pieces in order: ×, then "10" through addString instead of addExpression, then
     * "^". Typing 3 and then E therefore feeds ×, 10 and ^ after the 3.
     */
    private fun insertScientificNotation() {
        mathBoxController?.addExpression("\\\\times", isFont = true)
        mathBoxController?.addString("10")
        mathBoxController?.addExpression("^")
    }

    private fun insertMiddleDigit(i: Int) {
        mathBoxController?.addExpression("$i")
    }

    private fun insertTimes() {
        mathBoxController?.addExpression("\\\\times", isFont = true)
    }

    private fun insertDivide() {
        mathBoxController?.addExpression("\\div", isFont = true)
    }

    private fun insertLowDigit(i: Int) {
        mathBoxController?.addExpression("$i")
    }

    private fun insertPlus() {
        mathBoxController?.addExpression("+", isFont = true)
    }

    private fun insertMinus() {
        mathBoxController?.addExpression("-", isFont = true)
    }

    /**
     * Binding moves a prebuilt MyButton into the holder's container. removeAllViews runs first
     * because a recycled holder may still hold the key it showed before.
     */
    class KeyboardAdapter() :
        BaseQuickAdapter<MyButton, QuickViewHolder>() {

        override fun onBindViewHolder(
            holder: QuickViewHolder,
            position: Int,
            item: MyButton?
        ) {
            val container = holder.getView<FrameLayout>(R.id.fl)
            container.removeAllViews()
            container.addView(item)
        }

        override fun onCreateViewHolder(
            context: Context,
            parent: ViewGroup,
            viewType: Int
        ): QuickViewHolder {
            // Every key uses the same item layout, which must contain a FrameLayout with id fl for
            // onBindViewHolder.
            return QuickViewHolder(R.layout.item_math_keyboard, parent)
        }

    }

    /**
     * Returns the shared first row: (, ), ←, →, delete. Only these keys set originalBackground and
     * pressedBackgroundColor, so they look different from the rest. Both layouts copy this list
     * and append to it.
     */
    private fun buildCommonKeys():List<MyButton> {
        val keys = mutableListOf<MyButton>()

        keys.add(MyButton(requireContext()).apply {
            originalBackground = keyBackgroundColor
            setChildText("(")
            onPressed = { insertOpenParen() }
            pressedBackgroundColor = keyPressedColor
        })
        keys.add(MyButton(requireContext()).apply {
            originalBackground = keyBackgroundColor
            setChildText(")")
            onPressed = { insertCloseParen() }
            pressedBackgroundColor = keyPressedColor
        })
        keys.add(MyButton(requireContext()).apply {
            originalBackground = keyBackgroundColor
            onPressed = { moveCursorLeft() }
            pressedBackgroundColor = keyPressedColor
            setChildImage(R.drawable.calculator_keyboard_left_arrow, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            originalBackground = keyBackgroundColor
            onPressed = { moveCursorRight() }
            pressedBackgroundColor = keyPressedColor
            setChildImage(R.drawable.calculator_keyboard_right_arrow, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            originalBackground = keyBackgroundColor
            onPressed = { deleteCharacter() }
            // A tap removes one element through deleteExpression, while a long press clears the
            // whole box through deleteAllExpression.
            onLongPress = { deleteAll() }
            pressedBackgroundColor = keyPressedColor
            setChildImage(R.drawable.calculator_keyboard_delete, iconSize)
        })
        return keys
    }

    /**
     * Appends four rows of five to the common row; each row comment below must stay in step with
     * the order of the add calls.
     */
    private fun buildScientificLayout(): List<MyButton> {
        val keys = buildCommonKeys().toMutableList()

        // Row 2：x^3, ³√x, x^n, ⁿ√x, n!
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertCube() }
            setChildImage(R.drawable.calculator_keyboard_pow3, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertCubeRoot() }
            setChildImage(R.drawable.calculator_keyboard_3throot, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertPowerN() }
            setChildImage(R.drawable.calculator_keyboard_pown, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            onPressed = { insertNthRootKey() }
            setChildImage(R.drawable.calculator_keyboard_nthroot, iconSize)
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("!")
            onPressed = { insertFactorial() }
        })

        // Row 3：ln, lg, log, |x|, /
        keys.add(MyButton(requireContext()).apply {
            setChildText("ln")
            onPressed = { insertLn() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("lg")
            onPressed = { insertLg() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("log")
            onPressed = { insertLog() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_abs, iconSize)
            onPressed = { insertAbs() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_frac, iconSize)
            onPressed = { insertFraction() }
        })

        // Row 4：sin, cos, tan, π, e
        keys.add(MyButton(requireContext()).apply {
            setChildText("sin")
            onPressed = { insertSin() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("cos")
            onPressed = { insertCos() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("tan")
            onPressed = { insertTan() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("π")
            onPressed = { insertPi() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("e")
            onPressed = { insertE() }
        })

        // Row 5：arcsin, arccos, arctan, °, =
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_arcsin, iconSize)
            onPressed = { insertArcsin() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_arccos, iconSize)
            onPressed = { insertArccos() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_arctan, iconSize)
            onPressed = { insertArctan() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildImage(R.drawable.calculator_keyboard_degree, iconSize)
            onPressed = { insertDegree() }
        })
        keys.add(MyButton(requireContext()).apply {
            setChildText("=")
            // Goes through onEqualKeyPressed, which sends equal and logs the same analytics event
            // as the square layout's = key.
            onPressed = { onEqualKeyPressed() }
        })

        return keys
    }

    // ----------------- 按键动作处理函数 -----------------
    private fun insertOpenParen() {
        mathBoxController?.addExpression("(")
    }
    private fun insertCloseParen() {
        mathBoxController?.addExpression(")")
    }
    private fun moveCursorLeft() {
        // Cursor movement goes through addKey with a key name, not through addExpression.
        mathBoxController?.addKey("Left")
    }
    private fun moveCursorRight() {
        mathBoxController?.addKey("Right")
    }
    private fun deleteCharacter() {
        mathBoxController?.deleteExpression()
    }
    private fun deleteAll() {
        mathBoxController?.deleteAllExpression()
    }

    /**
     * Like insertSquare, this sends "^" and the exponent as two separate expressions.
     */
    private fun insertCube() {
        mathBoxController?.addExpression("^")
        mathBoxController?.addExpression("3")
    }
    /**
     * Sends the root expression, then "3" as a plain string, then one Right key, the same key the
     * → button sends.
     */
    private fun insertCubeRoot() {
        mathBoxController?.addExpression("\\\\nthroot")
        mathBoxController?.addString("3")
        mathBoxController?.addKey("Right")
    }
    /**
     * Sends ")" before "^", in that order.
     */
    private fun insertPowerN() {
        mathBoxController?.addExpression(")")
        mathBoxController?.addExpression("^")
    }
    private fun insertNthRootKey() {
        mathBoxController?.addExpression("\\\\nthroot")
    }
    private fun insertFactorial() {
        mathBoxController?.addExpression("!")
    }
    /**
     * Each function key sends its name and then a separate "(", so sin, cos, tan, the arc
     * functions, ln and lg all open a parenthesis.
     */
    private fun insertLn() {
        mathBoxController?.addExpression("\\ln")
        mathBoxController?.addExpression("(")
    }
    private fun insertLg() {
        mathBoxController?.addExpression("\\lg")
        mathBoxController?.addExpression("(")
    }
    /**
     * Five calls in order: log, "_", a Right key, "(", and finally the single key string "Left
     * Left" through addKey.
     */
    private fun insertLog() {
        mathBoxController?.addExpression("\\\\log")
        mathBoxController?.addExpression("_")
        mathBoxController?.addKey("Right")
        mathBoxController?.addExpression("(")
        mathBoxController?.addKey("Left Left")
    }
    private fun insertAbs() {
        // The literal is one backslash followed by a vertical bar.
        mathBoxController?.addExpression("\\|")
    }
    private fun insertFraction() {
        // Passes true positionally as the second argument, unlike the other scientific keys, which
        // use the default.
        mathBoxController?.addExpression("/",true)
    }

    private fun insertSin() {
        mathBoxController?.addExpression("\\sin")
        mathBoxController?.addExpression("(")
    }
    private fun insertCos() {
        mathBoxController?.addExpression("\\cos")
        mathBoxController?.addExpression("(")
    }
    private fun insertTan() {
        mathBoxController?.addExpression("\\tan")
        mathBoxController?.addExpression("(")
    }
    private fun insertPi() {
        mathBoxController?.addExpression("\\pi")
    }
    /**
     * Uses addString rather than addExpression, like the "10" in scientific notation and the "3"
     * of the cube root.
     */
    private fun insertE() {
        mathBoxController?.addString("e")
    }

    private fun insertArcsin() {
        mathBoxController?.addExpression("\\arcsin")
        mathBoxController?.addExpression("(")
    }
    private fun insertArccos() {
        mathBoxController?.addExpression("\\arccos")
        mathBoxController?.addExpression("(")
    }
    private fun insertArctan() {
        mathBoxController?.addExpression("\\arctan")
        mathBoxController?.addExpression("(")
    }
    private fun insertDegree() {
        // Sends the degree symbol as a single expression with no parenthesis or cursor movement.
        mathBoxController?.addExpression("\\degree")
    }

    private fun onEqualKeyPressed() {
        mathBoxController?.equal()
        FirebaseLogger.logEvent("Calculator_Equal_Click")
    }

}
