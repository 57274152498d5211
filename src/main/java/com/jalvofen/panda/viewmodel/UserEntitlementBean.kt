/*
 * Parcelable data class holding one Double and three date strings; @Parcelize generates its
 * parceling code.
 */
package com.jalvofen.panda.viewmodel

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
/**
 * 用户权益信息
 */
data class UserEntitlementBean(
    val month: Double,
    val trialStartDate: String,
    val expirationDate: String,
    val userExpirationDate: String,
) : Parcelable
