/*
 * Sends feedback text as the "description" field, merged with the common request parts. On success
 * it runs the caller's callback. On failure it shows the error message as a short toast, and the
 * callback is not run.
 */
package com.jalvofen.panda.ui.feedback

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService

class FeedbackModel :BaseViewModel() {
    fun feedback(contextText:String,success:()->Unit){
        this.request(
            {
                apiService.feedback(
                    mapOf(
                        "description" to contextText
                    ).addCommonParts()
                )
            },{
                success()
            },{
                ToastUtils.showShort(it.message)
            }
        )

    }
}
