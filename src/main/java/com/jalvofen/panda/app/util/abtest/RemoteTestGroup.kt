package com.jalvofen.panda.app.util.abtest

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A/B 测试组
 * @param id 组 ID
 * @param name 组名称
 * @param description 组描述
 * @param proportion 组占比
 * @param firebaseEvent 组对应的 Firebase 事件
 */
@Parcelize
data class RemoteTestGroup(
    val id: Int,
    val name: String,
    val description: String,
    val proportion: Int,
    val firebaseEvent: String
) : Parcelable
