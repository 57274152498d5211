package com.jalvofen.panda.ui.detail.v9

import java.io.BufferedReader
import java.util.concurrent.CancellationException
import okhttp3.Call
import okhttp3.Response

/**
 * 读取 V9 流式响应并逐行交给解析处理。
 */
internal suspend fun AppResolveDetailViewModelV3.readSolveV9Stream(call: Call, response: Response, questionId: String) {
    try {
        val body = response.body ?: return
        val reader = body.charStream() ?: return

        // use closes the reader after the last line or when reading fails.
        reader.buffered().use { bufferedReader: BufferedReader ->
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                // A cancelled call stops the reading, so none of its lines reach another answer.
                if (call.isCanceled()) break
                line?.let { parseAndEmitV9Event(questionId, it) }
            }
        }
    } catch (e: Exception) {
        // Cancellation, of the coroutine or the call, ends reading quietly; only other failures are
        // reported for this question.
        if (e !is CancellationException && !call.isCanceled()) {
            emitErrorEvent(questionId, e)
        }
    }
}
