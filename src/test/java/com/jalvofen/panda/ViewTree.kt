package com.jalvofen.panda

import android.view.View
import android.view.ViewGroup

/** This view and every view under it, each parent before its children. */
fun View.descendants(): Sequence<View> = sequence {
    val root = this@descendants
    yield(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(root.getChildAt(i).descendants())
}
