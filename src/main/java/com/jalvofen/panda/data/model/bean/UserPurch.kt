/*
 * Immutable purchase record whose Parcelable code is generated by Parcelize; every field has a
 * default, so it can be built without arguments.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates CREATOR itself, so lint's missing-CREATOR warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class UserPurch(
    val productId: String = "",
    val discount: String = "",
    val price: Double = 0.0,
    val currency: String = "USD",
    val oneTimeOnly: Int = 0,
    val diamond: Int = 0,
    val adjustEvent: String = ""
) : Parcelable
