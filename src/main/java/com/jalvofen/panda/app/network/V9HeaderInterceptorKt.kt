@file:JvmName("V9HeaderInterceptorKt")

package com.jalvofen.panda.app.network

// 全局标签
const val USER_GLOBAL_LABEL: String = "User_G_1"

// 用户分组标签
const val USER_GROUP_LABEL: String = "User_P_B_1"
