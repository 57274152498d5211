/*
 * Parcelable purchase result holding environment, purchase type, gem count and price.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel creator, so the lint warning is suppressed.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class BuyDiamondsResultBean(
    val environment: String,
    val purchaseType: String,
    val gems: Int,
    val price: Double
) : Parcelable
