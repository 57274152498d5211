/*
 * Parcelable data holder for one selectable mode entry, with mutable pro-badge and selection
 * flags.
 */
package com.jalvofen.panda.ui.dialog

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AIModeItem(
    val id: String,
    val title: String,
    val description: String,
    val iconResId: Int,
    var isShowProFeature: Boolean = false,
    var isSelect: Boolean = false
) : Parcelable
