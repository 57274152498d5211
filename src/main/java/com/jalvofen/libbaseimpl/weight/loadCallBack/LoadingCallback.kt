/*
 * Defines a LoadSir callback that inflates impl_layout_loading and returns true from
 * onReloadEvent, so the reload listener is not called while this state is shown.
 */
package com.jalvofen.libbaseimpl.weight.loadCallBack

import android.content.Context
import android.view.View
import com.kingja.loadsir.callback.Callback
import com.jalvofen.libbaseimpl.R

class LoadingCallback : Callback() {

    override fun onCreateView(): Int {
        return R.layout.impl_layout_loading
    }

    override fun onReloadEvent(context: Context?, view: View?): Boolean {
        //返回true 表示拦截事件
        return true
    }
}
