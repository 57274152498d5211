/*
 * Plain Dialog base that inflates a subclass-supplied view binding in onCreate, sets it as
 * content, then sizes the window with a transparent background, wrap-content height, and width
 * either screen width minus twice the margin or wrap-content.
 */
package com.jalvofen.panda.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import androidx.viewbinding.ViewBinding
import com.blankj.utilcode.util.ScreenUtils

abstract class BaseDialog<T : ViewBinding>(context: Context) : Dialog(context) {
    /**
     * Assigned only in onCreate; calling getBinding earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: T

    fun getBinding(): T {
        return binding
    }

    abstract fun initializeViewBinding(inflater: LayoutInflater): T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView, since window features cannot be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(context)
        binding = initializeViewBinding(inflater)
        setContentView(binding.root)
        window?.let {
            it.setBackgroundDrawableResource(android.R.color.transparent)
            val params = it.attributes
            // On a 1080-pixel-wide screen a margin of 48 gives width 984; zero or the default -1
            // means wrap-content.
            if (getDialogMargin() > 0) {
                params.width = (ScreenUtils.getScreenWidth() - getDialogMargin() * 2).toInt()
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = params
        }
    }

    open fun getDialogMargin(): Float {
        return -1f
    }
}
