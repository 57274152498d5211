/*
 * Handles the response to a streamed AiTutor request. Responses from stale or cancelled calls are
 * dropped, successful ones go to the view model's stream handler, and HTTP errors mark the message
 * failed on the main dispatcher.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.AiTutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

class AiTutorStreamResponseTask(
    private  val call: Call,
    private  val viewModel: AiTutorViewModel,
    private  val response:Response,
    private  val aiTutor:AiTutor
){
    suspend fun run(){
        if (call != viewModel.currentCall || call.isCanceled()) {
            LogUtils.debugInfo("AiTutorViewModel","⏭️ 请求已被取消或不是当前请求，不处理响应: call=$call, currentCall=${viewModel.currentCall}, isCanceled=${call.isCanceled()}")
            // Nothing reads a dropped response, so it is closed here to release it.
            response.close()
            return
        }

        if (response.isSuccessful) {
            viewModel.handleStreamResponse(call, response, aiTutor)
        } else {
            // The response is closed before the failure is reported, since only its code and
            // message are used, for example "Unexpected code 500: ...".
            response.close()
            // 切换到主线程上报 HTTP 错误
            withContext(Dispatchers.Main.immediate) {
                viewModel.updateMsgFail(aiTutor,IOException("Unexpected code ${response.code}: ${response.message}"),true)
            }
        }
    }
}
