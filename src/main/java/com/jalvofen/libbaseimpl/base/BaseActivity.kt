package com.jalvofen.libbaseimpl.base

import androidx.databinding.ViewDataBinding
import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * Base of the data-binding screens: a [BaseVbActivity] whose binding [DB] is a data binding, bound
 * to the activity's lifecycle, and read as [mDatabind].
 */
abstract class BaseActivity<VM : BaseViewModel, DB : ViewDataBinding> : BaseVbActivity<VM, DB>() {

    val mDatabind: DB
        get() = mViewBind
}
