package com.jalvofen.panda.config

import java.io.Serializable

// Root 配置类
data class FireBaseStreamConfig(
    val enable: Boolean? = true,
    val blackConfig: BlackConfig?
) : Serializable
