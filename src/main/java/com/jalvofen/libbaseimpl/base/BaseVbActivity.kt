package com.jalvofen.libbaseimpl.base

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.jalvofen.libbase.ext.view.setupEdgeToEdge
import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * Base of the view-binding screens. Before [initView] runs it lays the window out edge to edge,
 * inflates [VB] as the content view and creates the [VM] view model, whose loading requests show
 * and hide the loading dialog. [createObserver] runs right after [initView].
 */
abstract class BaseVbActivity<VM : BaseViewModel, VB : ViewBinding> : AppCompatActivity() {

    /** Created on first use, by [createViewModel]. */
    val mViewModel: VM by lazy { createViewModel() }

    lateinit var mViewBind: VB

    /** Main-thread handler whose pending work is dropped in onDestroy. */
    @get:JvmName("baseHandler")
    val mBaseHandler: Handler = Handler(Looper.getMainLooper())

    private val loading = LoadingDialogs { supportFragmentManager }

    fun getMBaseHandler(): Handler = mBaseHandler

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    /** Whether the system keeps the navigation bar readable by drawing a scrim behind it. */
    open fun navigationBarContrastEnforced(): Boolean = true

    /** An activity-scoped instance of the class given as [VM]. */
    open fun createViewModel(): VM = ViewModelProvider(this)[typeArgument<VM>(this, 0)]

    override fun onCreate(savedInstanceState: Bundle?) {
        setupEdgeToEdge()
        super.onCreate(savedInstanceState)
        loading.restore()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            window.isNavigationBarContrastEnforced = navigationBarContrastEnforced()
        }
        mViewBind = inflateBinding(typeArgument<VB>(this, 1), layoutInflater, null)
        (mViewBind as? ViewDataBinding)?.lifecycleOwner = this
        setContentView(mViewBind.root)
        addLoadingObserve(mViewModel)
        initView(savedInstanceState)
        createObserver()
    }

    /** Shows and hides the loading dialog as these view models ask. */
    fun addLoadingObserve(vararg viewModels: BaseViewModel) {
        viewModels.forEach { viewModel ->
            viewModel.loadingChange.showDialog.observe(this) { showLoading(it) }
            viewModel.loadingChange.dismissDialog.observe(this) { dismissLoading() }
        }
    }

    /** Shows the loading dialog, or updates the one showing. */
    open fun showLoading(message: String = "", cancelable: Boolean = true) {
        if (!isFinishing && !isDestroyed) loading.show(message, cancelable)
    }

    open fun dismissLoading() {
        loading.dismiss()
    }

    override fun onDestroy() {
        mBaseHandler.removeCallbacksAndMessages(null)
        dismissLoading()
        super.onDestroy()
    }
}
