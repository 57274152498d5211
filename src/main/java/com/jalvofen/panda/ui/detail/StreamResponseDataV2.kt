package com.jalvofen.panda.ui.detail

import androidx.annotation.Keep

/**
 * V2 流中的一行：状态码与 data。
 */
@Keep
data class StreamResponseDataV2(
    val statusCode: Int = 0,
    val data: StreamDataInfoV2 = StreamDataInfoV2()
) {
    /** Only exactly 200 counts. */
    val isSuccess: Boolean
        get() = statusCode == 200
}
