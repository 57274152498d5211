/*
 * Carries a push message type string and optional message info, made Parcelable by the @Parcelize
 * plugin.
 */
package com.jalvofen.panda.data.model.bean

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class JPushExtraBean(
    val msgType: String,
    val msgInfo: String?
) : Parcelable
