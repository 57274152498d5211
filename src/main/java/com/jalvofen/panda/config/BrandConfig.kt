package com.jalvofen.panda.config

import java.io.Serializable

// 品牌配置
data class BrandConfig(val brand: String?) : Serializable
