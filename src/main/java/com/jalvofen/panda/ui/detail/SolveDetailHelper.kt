package com.jalvofen.panda.ui.detail

import android.net.Uri

/**
 * 解题详情页宿主（Activity）提供给答案 Fragment 的回调。
 *
 * Answer pages reach their host through `activity as? SolveDetailHelper`; members the V9 page does
 * not use have empty defaults.
 */
interface SolveDetailHelper {

    fun updatePagerHeightForCurrentPage(isSave: Boolean, position: Int, modelType: String?)

    fun setPagerHeightWrap(position: Int, modelType: String?)

    fun resetPagerHeightForFragment(answerId: String)

    fun scrollOuterToBottom()

    fun addScrollBottomListener(listener: () -> Unit)

    fun isAutoScrollEnabled(): Boolean

    fun showBottomAsk()

    fun disableBottomAsk()

    fun getAttemptCount(): Int

    fun setFeedback(feedBack: String)

    fun setLayoutAnswerOcclusion(visible: Boolean)

    fun isNeedShowAnswerOcclusion(): Boolean

    fun performReAnswer(
        attemptNo: Int, fromAnswerId: String, selectedTags: List<String>,
        userInput: String, imageUris: List<Uri>, isHaveSubmit: Boolean
    )

    /** 追问：把消息交给宿主页发送。 */
    fun askForMsg(msg: String, solveLanguage: String?) {}
}
