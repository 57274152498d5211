/*
 * Holds one product's plan identifiers, optional store details and ready-to-show price and trial
 * fields as an immutable value that can be written to an Android Parcel.
 */
package com.jalvofen.panda.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcel code from the constructor properties, so any added property must
 * be a parcelable type.
 */
@Parcelize
data class ProductDisplayInfo(
    // 表示用に共通して必要な情報
    val basePlanID: String,
    val qonversionID: String?,
    val storeID: String?,
    
    // Store詳細の生JSON文字列
    val storeDetailsJson: String?,
    
    val subscriptionPeriodUnit: String?,
    val subscriptionPeriodUnitCount: Int?,
    
    // UIで直接使用する加工済みデータ
    val prettyPrice: String?,  // "1ヶ月¥500"
    val displayPrice: String,  // "¥500"
    val priceAmount: Double,   // 500.0
    val currencySymbol: String, // "¥"
    val currencyCode: String,   // "JPY"
    
    val offerId: String?,
    val hasTrial: Boolean,
    val isFromLocal: Boolean = false
) : Parcelable
