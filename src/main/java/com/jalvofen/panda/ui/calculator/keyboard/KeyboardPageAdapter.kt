/*
 * Feeds the keyboard ViewPager2 two pages, each a new MathKeyboardFragment that is told its page
 * index through its arguments bundle.
 */
package com.jalvofen.panda.ui.calculator.keyboard

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class KeyboardPageAdapter(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun createFragment(position: Int): Fragment {
        return MathKeyboardFragment().apply {
            arguments = bundleOf(MathKeyboardFragment.EXTRA_MATH_POSITION to position)
        }
    }

    /**
     * This count matches MathKeyBoard.setMode, which selects only page 0 or page 1.
     */
    override fun getItemCount(): Int = 2
}
