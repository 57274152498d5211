/*
 * Animator listener that runs its callback when the animation ends; the start, cancel and repeat
 * events do nothing.
 */
package com.jalvofen.panda.ui.detail.v9

import android.animation.Animator

/**
 * 透明度动画监听器
 * 动画结束后执行回调
 */
private class FadeToAlphaListener(
    private val onEnd: () -> Unit
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    /**
     * Android also calls this after a cancel, so the callback runs then too.
     */
    override fun onAnimationEnd(animation: Animator) {
        onEnd()
    }
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
