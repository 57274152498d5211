package com.jalvofen.libbaseimpl.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.jalvofen.libbase.viewmodel.BaseViewModel

/**
 * Base of the view-binding fragments. The view is [VB], inflated in onCreateView and dropped in
 * onDestroyView; [initView] and then [createObserver] run once it is created. The [VM] view model's
 * loading requests show and hide the loading dialog while the view exists.
 */
abstract class BaseVbFragment<VM : BaseViewModel, VB : ViewBinding> : Fragment() {

    /** Created on first use, by [createViewModel]. */
    @get:JvmName("viewModel")
    val mViewModel: VM by lazy { createViewModel() }

    /** The binding while the view exists, else null. */
    @get:JvmName("binding")
    var bindingOrNull: VB? = null
        private set

    /** The binding; only while the view exists. */
    @get:JvmName("viewBind")
    val mViewBind: VB
        get() = checkNotNull(bindingOrNull) { "${javaClass.simpleName} has no view" }

    private val loading = LoadingDialogs { childFragmentManager }

    fun getMViewModel(): VM = mViewModel

    fun getMViewBind(): VB = mViewBind

    fun getBindingOrNull(): VB? = bindingOrNull

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    /** A fragment-scoped instance of the class given as [VM]. */
    open fun createViewModel(): VM = ViewModelProvider(this)[typeArgument<VM>(this, 0)]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = inflateBinding(typeArgument<VB>(this, 1), inflater, container)
        bindingOrNull = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (bindingOrNull as? ViewDataBinding)?.lifecycleOwner = viewLifecycleOwner
        loading.restore()
        mViewModel.loadingChange.showDialog.observe(viewLifecycleOwner) { showLoading(it) }
        mViewModel.loadingChange.dismissDialog.observe(viewLifecycleOwner) { dismissLoading() }
        initView(savedInstanceState)
        createObserver()
    }

    /** Shows the loading dialog, or updates the one showing. */
    open fun showLoading(message: String = "", isCancel: Boolean = true) {
        if (isAdded && bindingOrNull != null) loading.show(message, isCancel)
    }

    open fun dismissLoading() {
        loading.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bindingOrNull = null
    }
}
