package com.jalvofen.libbaseimpl.ext

import com.jalvofen.libbase.ext.util.dp2px

/** This many dp in px, at the screen's density. */
val Int.dp: Int
    @JvmName("intDp") get() = dp2px(this)

/** [value] dp in px. */
fun getDp(value: Int): Int = value.dp

/** This many dp in px. */
@JvmName("getDpOf")
fun Int.getDp(): Int = dp
