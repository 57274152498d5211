/*
 * A keyboard view that inflates a ViewPager2 layout and shows one of two keyboard pages. init must
 * be given the host activity before setMode has pages to switch between.
 */
package com.jalvofen.panda.ui.calculator.keyboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.jalvofen.panda.R
import com.jalvofen.panda.databinding.ViewMathKeyboardBinding
import com.jalvofen.panda.ui.calculator.backend.Mode

class MathKeyBoard @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val binding: ViewMathKeyboardBinding = ViewMathKeyboardBinding.inflate(
        LayoutInflater.from(context), this, true
    )


    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.color_bg_primary))
    }


    fun init(fragment: FragmentActivity){
        val adapter = KeyboardPageAdapter(fragment)
        binding.viewPager2.adapter = adapter
        // With swiping disabled, the page changes only through setMode.
        binding.viewPager2.isUserInputEnabled = false // disable swipe
    }

    fun setMode(mode: Mode) {
        // Basic mode shows page 0, and every other Mode shows page 1.
        if(mode==Mode.Basic) {
            // Passing false jumps straight to the page without a scroll animation.
            binding.viewPager2.setCurrentItem(0, false)
        }else{
            binding.viewPager2.setCurrentItem(1, false)
        }
    }
}
