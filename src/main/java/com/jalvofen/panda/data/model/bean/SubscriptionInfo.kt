/*
 * Parcelable subscription state; its two checks read the cancel flag, the sp subscription id and
 * the payment method to decide whether a cancel or reactivate action applies.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable

import com.jalvofen.panda.config.FirebaseConfigManager

import kotlinx.parcelize.Parcelize

/**
 * @param isExpired 现在是否过期了
 * @param isCancel 是否已经取消订阅（但并不代表是现在取消
 * @param period vip会员周期数字，一个月/年 就是1，两个月/年就是2
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class SubscriptionInfo constructor(
    var isExpired: Boolean = true,
    var isCancel: Boolean = false,
    var period: Double = 0.0,
    var expiredTimestamp: Long = 0,
    var paymentMethod: String? = null,
    var spSubscriptionId: String? = null,
    var isEnjoyedSpFreeTrial: Boolean = false,
    var isEnjoyedSpDiscount: Boolean = false,
): Parcelable {

    fun canCancelViaSp(): Boolean {
        if (isCancel) return false
        // Cancelling needs a record not yet cancelled with a non-empty id, and a null or empty id
        // falls through to false; other payment methods defer to the canOtherCancelIAP flag.
        spSubscriptionId?.takeIf { it.isNotEmpty() }?.let {
            return if (paymentMethod == "androidSp") {
                true
            } else {
                FirebaseConfigManager.getBoolean("canOtherCancelIAP")
            }
        }
        return false
    }

    fun canReactivateViaSp(): Boolean {
        if (!isCancel) return false
        // Reactivation mirrors this: only an already cancelled androidSp record with a non-empty
        // id qualifies.
        return spSubscriptionId?.takeIf { it.isNotEmpty() }?.let {
            paymentMethod == "androidSp"
        } ?: false
    }

}
