package com.jalvofen.panda.app.util.abtest

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 远程 A/B 测试配置
 */
@Parcelize
data class RemoteTestConfig(
    val global: List<RemoteTestItem>
) : Parcelable
