/*
 * Parcelable snapshot of claimable gems, the next grant amount and time, cancel and claimable
 * flags, and an expiry timestamp string.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class ClaimableBean(
    val gems: Int,
    val nextGrantGemsTime: Int,
    val nextGrantGems: Int,
    val isCancel: Boolean,
    val isClaimable: Boolean,
    val expireTimeStamp: String
) : Parcelable
