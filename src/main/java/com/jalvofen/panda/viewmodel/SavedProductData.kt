/*
 * Immutable product record, made Parcelable so it can travel in an Android Bundle; only
 * storeDetailsJson is required to be non-null.
 */
package com.jalvofen.panda.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the parcel writing and reading from the constructor properties, so any added
 * property must itself be a parcelable type.
 */
@Parcelize
data class SavedProductData(
    val basePlanID: String?,
    val qonversionID: String?,
    val storeID: String?,
    val storeDetailsJson: String,
    val subscriptionPeriodUnit: String?,
    val subscriptionPeriodUnitCount: Int?,
    val prettyPrice: String?
): Parcelable
