package com.jalvofen.panda.ui.detail.v9.render.mapper

import org.json.JSONObject

/**
 * 将领域数据映射为 JSON 组件对象的构建器接口。
 * 每种 componentType 对应一个实现，在 [CompatSolveContentMapper] 中注册。
 */
interface ComponentBuilder {
    /**
     * 将领域数据对象构建为 JSON 组件对象。
     * @param rawData 原始领域数据，由各实现方自行解析
     * @return 构建出的组件 JSONObject；构建失败或无数据时返回 null
     */
    fun build(rawData: Any?): JSONObject?
}
