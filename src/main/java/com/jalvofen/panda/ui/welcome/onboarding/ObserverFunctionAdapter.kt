/*
 * Lets a plain function act as a LiveData Observer, forwarding each value to it, while equality
 * and hashing follow the wrapped function rather than the wrapper.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer包装器
 * 把函数包装为 Observer<T>，equals/hashCode 按被包装的函数比较
 */
internal class ObserverFunctionAdapter<T>(
    private val function: Function1<T, Unit>,
) : Observer<T>  , FunctionAdapter{


    override fun onChanged(t: T) {
        function(t)
    }


    override fun getFunctionDelegate(): Function<*> = function


    /**
     * Two wrappers built around equal functions are equal and hash alike; any other object,
     * including an Observer that is not a FunctionAdapter, is never equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Observer<*> || other !is FunctionAdapter) {
            return false
        }
        return getFunctionDelegate() == other.getFunctionDelegate()
    }


    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}
