package com.jalvofen.panda.ui.detail.v9.render.mapper.builders

import com.jalvofen.panda.ui.detail.v9.render.mapper.ComponentBuilder
import org.json.JSONObject

/**
 * chart_steps_* 类型的 Builder。
 *
 * 支持 `chart_steps_single`/`jsxgraph_steps_single`，并在缺少类型时补齐。
 */
class ChartStepsComponentBuilder : ComponentBuilder {

    /**
     * 支持的 chart 类型列表。
     */
    val chartStepTypes = setOf("chart_steps_single", "jsxgraph_steps_single")

    /**
     * 构造 chart_steps 组件载荷。
     *
     * @param rawData JSONObject 载荷。
     * @return 处理后的 JSONObject；非法输入返回 null。
     */
    override fun build(rawData: Any?): JSONObject? {
        val data = rawData as? JSONObject ?: return null
        // The round trip through toString copies the object, so adding componentType does not
        // change the caller's object.
        val cloned = JSONObject(data.toString())
        // 缺少 componentType 时补齐默认类型
        if (!cloned.has("componentType")) cloned.put("componentType", "chart_steps_single")
        return cloned
    }
}
