/*
 * Declares a pager page-change callback that overrides no base method.
 */
package com.jalvofen.panda.ui.detail

import androidx.viewpager2.widget.ViewPager2

internal class ReAnswerTabPageCallback : ViewPager2.OnPageChangeCallback()
