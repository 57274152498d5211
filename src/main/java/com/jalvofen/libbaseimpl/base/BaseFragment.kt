package com.jalvofen.libbaseimpl.base

import androidx.databinding.ViewDataBinding
import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * Base of the data-binding fragments: a [BaseVbFragment] whose binding [DB] is a data binding,
 * bound to the view's lifecycle, and read as [mDatabind].
 */
abstract class BaseFragment<VM : BaseViewModel, DB : ViewDataBinding> : BaseVbFragment<VM, DB>() {

    @get:JvmName("databind")
    val mDatabind: DB
        get() = mViewBind

    fun getMDatabind(): DB = mDatabind
}
