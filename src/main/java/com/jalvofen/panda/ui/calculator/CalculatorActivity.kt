/*
 * Runs the calculator screen by connecting the keyboard, a Basic/Functions toggle and the math box
 * to a MathModel, whose result is shown in the result view. The toggle and the keyboard share one
 * CalculationMode. The two math box callbacks set in initView both recalculate. They differ in the
 * clearable flag: an edit sets it false, and equal sets it true after arming the box to restart on
 * the next key.
 */
package com.jalvofen.panda.ui.calculator

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.base.BaseActivity
import com.jalvofen.panda.databinding.ActivityCalculatorBinding
import com.jalvofen.panda.ui.calculator.backend.CalculationMode
import com.jalvofen.panda.ui.calculator.backend.MathModel
import com.jalvofen.panda.ui.calculator.backend.Mode
import com.jalvofen.panda.ui.calculator.widgets.MathBoxController

/**
 * Calculator: the keyboard feeds the math box, every edit is evaluated by [MathModel] into the
 * result line, and = commits the result so the next operator continues from it.
 */
class CalculatorActivity : BaseActivity<BaseViewModel, ActivityCalculatorBinding>() {

    /**
     * Obtained through viewModels(), so the model is scoped to this activity and survives
     * configuration changes.
     */
    private val mathModel: MathModel by viewModels()

    /**
     * Starts at Basic; the toggle listener changes it and then pushes the new value to the
     * keyboard.
     */
    private val calculationMode = CalculationMode(Mode.Basic)

    /** What the keyboard pages type into. */
    val mathBoxController: MathBoxController
        get() = mDatabind.mathbox

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CalculatorActivity::class.java))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.titleView.setBackClickListener { finish() }
        mDatabind.keyboard.init(this)
        mDatabind.keyboard.setMode(calculationMode.getValue())
        // Toggle index 0 selects Basic, and any other index selects Functions.
        mDatabind.viewToggles.setOnToggleListener { index ->
            calculationMode.changeMode(if (index == 0) Mode.Basic else Mode.Functions)
            mDatabind.keyboard.setMode(calculationMode.getValue())
        }
        // Every edit marks the model as not clearable before recalculating, which undoes the flag
        // set by the last equal.
        mDatabind.mathbox.onExpressionChanged = { latex ->
            mathModel.changeClearable(false)
            mathModel.updateExpression(latex)
            mathModel.calcNumber()
        }
        // The result is evaluated first. Then the box is armed so that the next key either
        // continues from Ans or clears the box, and only then is the model marked clearable.
        mDatabind.mathbox.onEqual = { latex ->
            mathModel.updateExpression(latex)
            mathModel.calcNumber()
            mDatabind.mathbox.clearOnNextInput = true
            mathModel.changeClearable(true)
        }
        // Each new result is copied into the result line while this activity's lifecycle is
        // active.
        mathModel.result.observe(this) { mDatabind.result.result = it }
    }
}
