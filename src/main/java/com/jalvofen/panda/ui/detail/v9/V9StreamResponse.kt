/*
 * Pairs a numeric status code with an optional streamed data payload.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

/**
 * V9 streaming response chunk
 */
@Keep
data class V9StreamResponse(
    val statusCode: Int,
    val data: V9StreamData?
) {
    /**
     * Only exactly 200 counts as success; 201 or 204 would not.
     */
    val isSuccess: Boolean
        get() = statusCode == 200
}
