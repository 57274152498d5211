package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流的内容格式（renderStyle）：整段 JSON（文科题）或逐行 DSL。
 */
@Keep
enum class RenderStyleV2(val typeName: String) {
    JSON("json"),
    DSL("dsl")
}
