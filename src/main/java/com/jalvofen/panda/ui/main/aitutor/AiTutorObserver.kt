/*
 * Wraps a String callback as a lifecycle Observer whose equality and hash code follow the wrapped
 * function, so two wrappers around the same function compare equal.
 */
package com.jalvofen.panda.ui.main.aitutor

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class AiTutorObserver(private val function: (String?) -> Unit) : Observer<String>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean {
        // 返回函数是否相等
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int {
        return functionDelegate.hashCode()
    }

    override fun onChanged(t: String) {
        function(t)
    }
}
