/*
 * Wraps a lambda as an animator listener that runs it after the adapter's default end handling.
 */
package com.jalvofen.panda.ui.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * 渐变动画结束监听器
 */
internal class FadeToAlphaEndListener(
    private val onEnd: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        onEnd()
    }
}
