package com.jalvofen.libbaseimpl.base

import android.view.LayoutInflater
import android.view.ViewGroup
import java.lang.reflect.ParameterizedType

/**
 * The class given as type argument [index] where [screen]'s class hierarchy first extends a
 * generic base, e.g. MainViewModel for `MainActivity : BaseActivity<MainViewModel, ...>`.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> typeArgument(screen: Any, index: Int): Class<T> {
    var type: Class<*> = screen.javaClass
    while (true) {
        val superType = type.genericSuperclass
        if (superType is ParameterizedType) {
            val argument = superType.actualTypeArguments[index]
            return (if (argument is ParameterizedType) argument.rawType else argument) as Class<T>
        }
        type = type.superclass
    }
}

/**
 * Inflates the binding class [bindingClass] through its generated static
 * `inflate(LayoutInflater, ViewGroup, boolean)`.
 */
@Suppress("UNCHECKED_CAST")
internal fun <B> inflateBinding(
    bindingClass: Class<B>,
    inflater: LayoutInflater,
    parent: ViewGroup?
): B = bindingClass
    .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
    .invoke(null, inflater, parent, false) as B
