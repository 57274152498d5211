package com.jalvofen.libbaseimpl.ext

import android.content.res.Resources
import kotlin.math.roundToInt

/** This many dp in px, at the screen's density. */
val Int.dp: Int
    @JvmName("intDp") get() = (this * Resources.getSystem().displayMetrics.density).roundToInt()

/** [value] dp in px. */
fun getDp(value: Int): Int = value.dp

/** This many dp in px. */
@JvmName("getDpOf")
fun Int.getDp(): Int = dp
