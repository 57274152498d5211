/*
 * Maps push extra message types to their string values; PRE_AD is the only constant.
 */
package com.jalvofen.panda.data.model.bean

enum class JPushExtraMsgType(val value: String) {
    PRE_AD("preAd") // 预广告
}
