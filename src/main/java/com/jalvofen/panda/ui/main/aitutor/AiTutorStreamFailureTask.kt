/*
 * Reports a network failure of a streamed AiTutor request to the view model, but only if that call
 * is still the view model's currentCall.
 */
package com.jalvofen.panda.ui.main.aitutor

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.entity.AiTutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import java.io.IOException

class AiTutorStreamFailureTask (
    private  val call: Call,
    private  val viewModel: AiTutorViewModel,
    private  val aiTutor:AiTutor,
    private  val e:IOException
){
    suspend fun run(){
        if (call != viewModel.currentCall) {
            LogUtils.debugInfo("AiTutorViewModel","⏭️ 不是当前请求，不处理失败: call=$call, currentCall=${viewModel.currentCall}")
            return
        }
        // Clearing currentCall first means any later callback for this call fails the check above
        // and is ignored.
        viewModel.currentCall = null
        // 切换到主线程上报失败
        withContext(Dispatchers.Main.immediate) {
            viewModel.updateMsgFail(aiTutor,e,true)
        }
    }
}
