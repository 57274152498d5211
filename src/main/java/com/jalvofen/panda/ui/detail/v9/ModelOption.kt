/*
 * Immutable parcelable record of one selectable option, so it can be passed through Android
 * Bundles.
 */
package com.jalvofen.panda.ui.detail.v9

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ModelOption(
    val id: String,
    val title: String,
    val aiLabel: String,
    val iconResId: Int,
    val isProFeature: Boolean
): Parcelable
