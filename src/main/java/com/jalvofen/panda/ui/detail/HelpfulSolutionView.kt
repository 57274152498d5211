/*
 * A feedback strip that inflates its own layout, finds its rows and buttons lazily, and forwards
 * clicks to callbacks that the owner assigns. Exactly one of four children is meant to be shown at
 * a time: the yes/no buttons, the thank-you row, the tell row or the thanks text. The owner picks
 * which one through the feedback methods. Each child is looked up by id on first read, so every
 * lookup depends on inflation having already happened in initView.
 */
package com.jalvofen.panda.ui.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.ext.view.clickNoRepeatGlobal
import com.jalvofen.panda.R

open class HelpfulSolutionView : LinearLayout {
    /**
     * Each lazy calls findViewById on first read and caches the result. initView is the first
     * place that reads them, which is after inflation, so the ids resolve.
     */
    private val yesNoLayoutLazy: Lazy<LinearLayout> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findYesNoLayout() }
    private val yesButtonLazy: Lazy<View> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findYesButton() }
    private val noButtonLazy: Lazy<View> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findNoButton() }
    private val thankYouLayoutLazy: Lazy<LinearLayout> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findThankYouLayout() }

    private val thanksFeedbackViewLazy: Lazy<TextView> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findThanksFeedbackView() }

    private val tellFennevanLayoutLazy: Lazy<LinearLayout> =
        lazy(LazyThreadSafetyMode.SYNCHRONIZED) { findTellFennevanLayout() }

    val llYesNoButton: LinearLayout
        get() {
            return yesNoLayoutLazy.value
        }

    val llthankyou: LinearLayout
        get() {
            return thankYouLayoutLazy.value
        }

    val yesButton: View
        get() {
            return yesButtonLazy.value
        }

    val noButton: View
        get() {
            return noButtonLazy.value
        }

    val llTellFennevan : LinearLayout
        get() {
            return tellFennevanLayoutLazy.value
        }

     val llThanksForYouFeddback: TextView
        get() {
            return thanksFeedbackViewLazy.value
        }

    var mRootView: View? = null

    /**
     * All three callbacks stay null until the owner sets them. The safe-call invoke makes a click
     * do nothing while its callback is unset.
     */
    var onYesButtonClick: (() -> Unit)? = null

    var onNoButtonClick: (() -> Unit)? = null

    var llTellFennevanClick : (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context, attrs)
    }

    private fun dispatchYesClick(v: View) {
        onYesButtonClick?.invoke()
    }

    private fun dispatchNoClick(v: View) {
        onNoButtonClick?.invoke()
    }

    private fun dispatchTellFennevanClick(v: View) {
        llTellFennevanClick?.invoke()
    }

    private fun findTellFennevanLayout() = findViewById(R.id.ll_tell_fennevan) as LinearLayout

    private fun findThanksFeedbackView() = findViewById(R.id.ll_thanks_for_you_feddback) as TextView

    private fun findYesNoLayout() = findViewById(R.id.ll_yes_no_btn) as LinearLayout

    private fun findThankYouLayout() = findViewById(R.id.ll_thank_you) as LinearLayout

    private fun findNoButton() = findViewById<View>(R.id.btn_no)

    private fun findYesButton() = findViewById<View>(R.id.btn_yes)


    /**
     * Inflating with attachToRoot true makes the layout's views children of this LinearLayout.
     * Reading the buttons and the tell row right after that is what resolves their lazies, so the
     * listeners cannot be attached before the inflate call.
     */
    private fun initView(context: Context, attrs: AttributeSet?) {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_helpful_solution, this, true)

        yesButton.clickNoRepeatGlobal { v ->
            dispatchYesClick(v)
        }
        noButton.clickNoRepeatGlobal { v ->
            dispatchNoClick(v)
        }
        llTellFennevan.clickNoRepeat { v ->
            dispatchTellFennevanClick(v)
        }
    }


    /**
     * Hides both rows but leaves the visibility of llTellFennevan and the thanks text unchanged.
     */
    fun questionNoFeedback() {
        llYesNoButton.visibility = View.GONE
        llthankyou.visibility = View.GONE
    }

    /**
     * Hides the yes/no buttons and shows the thank-you row. The tell row and the thanks text keep
     * whatever visibility they had.
     */
    fun questionYesFeedback(isRward: Int) {
        llYesNoButton.visibility = View.GONE
        llthankyou.visibility = View.VISIBLE
    }

    /**
     * Sets all four children to GONE first, so exactly one is visible afterwards. For example, "2"
     * shows only the thanks text, while null or "5" reaches the else branch and shows the yes/no
     * buttons again.
     */
    fun hasFeedback(feedback : String?){
        llTellFennevan.visibility = View.GONE
        llthankyou.visibility = View.GONE
        llThanksForYouFeddback.visibility = View.GONE
        llYesNoButton.visibility = View.GONE
        when(feedback){
            "0" -> llTellFennevan.visibility = View.VISIBLE
            "1" -> llthankyou.visibility = View.VISIBLE
            "2" -> llThanksForYouFeddback.visibility = View.VISIBLE
            else -> llYesNoButton.visibility = View.VISIBLE
        }
    }
}
