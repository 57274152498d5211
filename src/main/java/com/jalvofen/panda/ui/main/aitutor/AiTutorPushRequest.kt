/*
 * Sends an AiTutor question to the server as a push request and reports the result to
 * AiTutorViewModel. run builds the parameter map and posts it through requestNoCheck, then hands
 * the reply to the companion handlers, which mark the message as sent or failed.
 */
package com.jalvofen.panda.ui.main.aitutor

import cn.jpush.android.api.JPushInterface
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.libbaseimpl.ext.requestNoCheck
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import com.jalvofen.panda.app.App
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.data.model.entity.AiTutor

class AiTutorPushRequest (
    private  val aiTutor:AiTutor,
    private  val viewModel: AiTutorViewModel
){


    suspend fun run(){
        // Times are sent as strings, pushToken is this device's JPush registration ID, and
        // experimental carries the A/B test parameters.
        val aiTutorPushParam = mapOf(
            "askTime" to "${aiTutor.askTime}",
            "dialogueText" to aiTutor.dialogueText,
            "requestTime" to "${aiTutor.requestTime}",
            "pushToken" to JPushInterface.getRegistrationID(App.getInstance()),
            "experimental" to ABTest.getABTestParams()
        )
        viewModel.requestNoCheck(
            AiTutorPushBody(aiTutorPushParam),
            {
                handleResponse(viewModel,aiTutor,it)
            },
            {
                handleError(viewModel,aiTutor,it)
            }
        )
    }

    companion object{
        fun handleResponse(viewModel: AiTutorViewModel, aiTutor: AiTutor, it:ApiResponse<Any?>){
            LogUtils.debugInfo("requestAiTutorAnswer: "+it)
            // Only status 200 counts as success. Any other status marks the message failed with
            // false as the last argument, while the transport errors in handleError pass true.
            if (it.statusCode == 200){
                viewModel.logSendSuccess()
            }else{
                viewModel.updateMsgFail(aiTutor,Exception("服务端返回错误，status"+it.statusCode),false)
            }

        }
        fun handleError(viewModel: AiTutorViewModel,aiTutor:AiTutor,it:AppException){
            viewModel.updateMsgFail(aiTutor,it,true)
        }
    }

}
