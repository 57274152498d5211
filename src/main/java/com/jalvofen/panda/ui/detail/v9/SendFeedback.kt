/*
 * Sends caller-supplied feedback fields after addCommonParts and returns the server response
 * unchanged; errors are not caught here.
 */
package com.jalvofen.panda.ui.detail.v9

import com.jalvofen.libbase.network.BaseResponse
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

suspend fun sendFeedback(params: Map<String, Any>): BaseResponse<Any?> {
    return apiService.feedback(map = addCommonParts(params))
}
