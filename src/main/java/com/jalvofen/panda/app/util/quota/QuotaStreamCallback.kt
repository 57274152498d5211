/*
 * An OkHttp callback for the solve SSE stream that ties a quota ticket's release to the end of the
 * call. Transport failures and non-2xx responses release the ticket at once and report through
 * onError, unless the call was cancelled. A successful response is read line by line in an IO
 * coroutine, and the ticket is released in finally.
 */
package com.jalvofen.panda.app.util.quota

import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 解题 SSE 流的 OkHttp Callback，持有限额额度生命周期（流结束后在 finally 内释放）。
 * onResponse 见坏码立刻 release 并不再读流。
 *
 * @param release 调用结束时释放额度票据。
 * @param onLine 处理一行，在 Dispatchers.IO 协程中调用。
 * @param onError 失败信号。参数：网络失败 (isBadResponse=false) 或服务器非 2xx (isBadResponse=true) 。
 * @param onStreamError 读流失败（非取消）时调用。
 */
class QuotaStreamCallback(
    private val scope: CoroutineScope,
    private val ticket: FreeSolveQuota.Ticket?,
    private val release: (FreeSolveQuota.Ticket?) -> Unit,
    private val onLine: suspend (String) -> Unit,
    private val onError: (IOException, isBadResponse: Boolean) -> Unit,
    private val onStreamError: (Exception) -> Unit,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        // Release happens before the cancel check, so a cancelled call still frees its ticket.
        release(ticket)
        // 已取消的调用不再报错。
        if (call.isCanceled()) return
        onError(e, false)
    }

    override fun onResponse(call: Call, response: Response) {
        // On a non-2xx status the ticket is released and the body is closed without being read.
        // The error is then reported with isBadResponse=true, unless the call was cancelled.
        if (!response.isSuccessful) { release(ticket); response.close(); if (call.isCanceled()) return; onError(IOException("Unexpected code ${response.code}: ${response.message}"), true); return }
        // ATOMIC stops the coroutine from being cancelled before it starts, so the finally that
        // releases the ticket still runs even if the scope is already cancelled.
        scope.launch(Dispatchers.IO, start = CoroutineStart.ATOMIC) {
            // useLines closes the reader on normal end and on error. A null body skips straight to
            // release. The per-line cancel check stops reading after cancel, and cancellation
            // errors are not reported.
            try { response.body?.charStream()?.buffered()?.useLines { lines ->
                for (line in lines) { if (call.isCanceled()) break; onLine(line) }
            } } catch (e: Exception) { if (e !is CancellationException && !call.isCanceled()) onStreamError(e) }
            finally { release(ticket) }
        }
    }
}
