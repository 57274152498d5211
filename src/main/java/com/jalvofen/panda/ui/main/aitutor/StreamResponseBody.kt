/*
 * Reads a streamed reply line by line and passes each line, with the original request, to
 * handlerStreamChatData. A cancelled call ends the loop, and any exception it raises is ignored.
 * Other failures mark the message as failed on the main thread. Cleanup always closes the response
 * and clears currentCall only if it still holds this call.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.AiTutor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response

/**
 * 处理流式响应：按行读取服务器返回的流，逐行交给 handleStreamChatData 处理。
 * 请求被取消时停止读取；结束后关闭响应并清理当前请求。
 */
internal suspend fun AiTutorViewModel.streamResponseBody(
    response: Response,
    call: Call,
    requestBean: AiTutor
) {
    try {
        // A null body skips reading but still reaches the finally cleanup.
        response.body?.charStream()?.buffered()?.use { reader ->
            for (line in reader.lineSequence()) {
                if (call.isCanceled()) {
                    LogUtils.debugInfo("AiTutorViewModel", "⏭️ 请求在处理过程中被取消，停止处理")
                    break
                }
                logSendSuccess()
                handlerStreamChatData(requestBean, line)
            }
        }
    } catch (e: Exception) {
        // 取消时抛出的是 CancellationException，这是正常流程，静默退出
        if (e is CancellationException || call.isCanceled()) {
            // 静默处理，不记录错误
        } else {
            // 处理流时出错，从外层作用域启动协程处理失败
            callStateScope.launch {
                // Comparing against currentCall skips failure reporting once a newer request has
                // replaced this one.
                if (call == currentCall) {
                    // 切换到 Main 调度器处理失败
                    withContext(Dispatchers.Main.immediate) {
                        updateMsgFail(requestBean, e, false)
                    }
                }
            }
        }
    } finally {
        response.close()
        callStateScope.launch {
            if (call == currentCall) {
                currentCall = null
            }
        }
    }
}
