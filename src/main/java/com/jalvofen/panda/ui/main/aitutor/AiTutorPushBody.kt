package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbaseimpl.network.response.ApiResponse

/**
 * The request of [AiTutorPushRequest]: sends the tutor question, whose answer comes back by push.
 */
class AiTutorPushBody(private val params: Map<String, String>) : suspend () -> ApiResponse<Any?> {
    override suspend fun invoke(): ApiResponse<Any?> = requestAiTutorForPush(params)
}
