package com.jalvofen.panda.app.util.abtest

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 远程 A/B 测试项目
 * @param testKey 测试唯一标识符
 * @param testName 测试名称
 * @param isNewUser 是否为新用户测试
 * @param requireRestart 是否需要重启
 * @param version 配置版本号
 * @param groups 测试组列表
 * @param enableForceGroup 是否启用强制分配功能
 * @param forceGroupId 强制分配的组 ID
 * @param minAppVersion 最低生效应用版本号
 */
@Parcelize
data class RemoteTestItem(
    val testKey: String,
    val testName: String,
    val isNewUser: Boolean,
    val requireRestart: Boolean,
    val version: Int,
    val enableForceGroup: Boolean,
    val forceGroupId: Int?,
    val minAppVersion: Int? = null,
    val groups: List<RemoteTestGroup>
) : Parcelable
