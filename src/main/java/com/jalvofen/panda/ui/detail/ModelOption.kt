/*
 * Parcelable model choice holding its id, title, AI label, drawable icon and whether it is a
 * pro-only feature.
 */
package com.jalvofen.panda.ui.detail

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModelOption(
    val id: String,
    val title: String,
    val aiLabel: String,
    @DrawableRes val iconResId: Int,
    val isProFeature: Boolean
) :
    Parcelable
