/*
 * Runs two server calls through the shared request extension: a claim-status check for the
 * logged-in user, and a feedback submission. The claim check calls back only when the result says
 * something is claimable, and its errors are dropped silently. Feedback errors appear as a short
 * toast. The private inline helpers in the companion object serve as the success and error
 * callbacks for both calls.
 */
package com.jalvofen.panda.ui.main.scan

import com.blankj.utilcode.util.ToastUtils
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.app.network.addCommonParts
import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.data.model.bean.ClaimableBean
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.user.provider.UserInfoDelegate

class ScanViewModel : BaseViewModel() {

    /**
     * 查询是否领取
     */
    fun checkIsClaimable(callback: (bean: ClaimableBean) -> Unit) {
        // With no user info, no request is made and the callback never runs.
        val info = UserManager.getUserInfo()
        if (info != null) {
            request({ claimableRequest(info) },
                success = { notifyIfClaimable(callback, it) },
                error = { ignoreError(it) })
        }
    }



    /**
     * 意见反馈
     * @param title 标题列表，以逗号拼接
     * @param description 意见描述
     */
    fun feedback(title: List<String>, description: String, success: () -> Unit = { doNothing() }) {
        // LinkedHashMap keeps title ahead of description in insertion order; e.g. title ["A", "B"]
        // with an empty description gives {"title": "A, B"}.
        LinkedHashMap<String, String>().apply {
            if (title.isNotEmpty()) {
                put("title", title.joinToString(", "))
            }
            if (description.isNotEmpty()) {
                put("description", description)
            }
            // apply is inline, so this returns from feedback itself: with both fields empty, no
            // request is sent and success is never invoked.
            if (isEmpty()) {
                return
            }
        }.let {
            request(
                { feedbackRequest(it) },
                {
                    // The response body is ignored; success only signals that the request finished
                    // without error.
                    invokeSuccess(success, it)
                },
                {
                    showErrorToast(it)
                }
            )
        }
    }

    /** 领取状态查询（当前用户） */
    private suspend fun claimableRequest(info: UserInfoDelegate) =
        apiService.checkIsClaimable(addCommonParts(mapOf("userID" to info.userId)))

    /** 意见反馈提交 */
    private suspend fun feedbackRequest(params: Map<String, String>) =
        apiService.feedback(addCommonParts(params))

    companion object {
        private inline fun notifyIfClaimable(
            crossinline function: (bean: ClaimableBean) -> Unit,
            it: ClaimableBean
        ) {
            // A non-claimable result is discarded without calling function.
            if (it.isClaimable) {
                function(it)
            }
        }

        private inline fun ignoreError(it: AppException) {}
        private inline fun doNothing() {}
        private inline fun invokeSuccess(function: () -> Unit, it: Any?) {
            function()
        }

        private inline fun showErrorToast(it: AppException) {
            ToastUtils.showShort(it.message)
        }
    }
}
