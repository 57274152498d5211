/*
 * Queries the server status of messages identified by their ask times, sending the whole list
 * under a single askTime key after adding the common parts.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbase.network.BaseResponse
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.data.model.entity.AiTutor

/**
 * 按提问时间查询消息的状态（结构化接口调用）
 */
internal suspend fun requestAiTutorStatus(
    askTimeList: List<Long>
): BaseResponse<List<AiTutor>> {
    return apiService.aiTutorStatus(
        addCommonParts(mapOf("askTime" to askTimeList))
    )
}
