/*
 * Registers a LoadSir callback whose view is inflated from the impl_layout_empty layout resource.
 */
package com.jalvofen.libbaseimpl.weight.loadCallBack

import com.kingja.loadsir.callback.Callback
import com.jalvofen.libbaseimpl.R

class EmptyCallback : Callback() {


    override fun onCreateView(): Int {
        return R.layout.impl_layout_empty
    }

}
