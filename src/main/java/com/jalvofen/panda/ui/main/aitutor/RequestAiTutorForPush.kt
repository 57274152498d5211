/*
 * Sends the push-scenario tutor request by adding the common parts to the given params and
 * returning the structured API response as is.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

/**
 * 推送场景下调用 aiTutor 接口
 * 不处理流式响应，仅返回结构化响应
 */
internal suspend fun requestAiTutorForPush(
    params: Map<String, String>
): ApiResponse<Any?> {
    return apiService.aiTutor(
        addCommonParts(params)
    )
}
