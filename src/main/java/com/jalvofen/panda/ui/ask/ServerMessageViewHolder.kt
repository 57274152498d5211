/*
 * Finds the views of one server-message layout once and holds them, so callers reach the message,
 * loading, retry, error and feedback controls directly.
 */
package com.jalvofen.panda.ui.ask

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.TeXView
import com.jalvofen.panda.data.model.bean.AskMsgStatus

/**
 * All lookups run during construction, so serverView must contain every listed id or a typed
 * property fails its null check.
 */
class ServerMessageViewHolder(
    serverView: View
) {
    val rootView = serverView
    val feedbackGroup: View = serverView.findViewById(R.id.groupFeedBack)
    val serverMsgView: TeXView = serverView.findViewById(R.id.webAskServerMsg)
    val serverLayout: View = serverView.findViewById(R.id.layoutServer)
    val loadingView: LottieAnimationView = serverView.findViewById(R.id.serverLoading)
    val retryLayout: View = serverView.findViewById(R.id.layoutRetry)
    val errorLayout:View = serverView.findViewById(R.id.layoutError)
    val retryView: View = serverView.findViewById(R.id.viewRetry)
    val goodView: View = serverView.findViewById(R.id.viewGood)
    val badView: View = serverView.findViewById(R.id.viewBad)
    val copyView: View = serverView.findViewById(R.id.viewCopy)
    val reloadView: View = serverView.findViewById(R.id.viewReload)
    /**
     * A mutable field rather than something read from the views, starting at the Pending status.
     */
    var status = AskMsgStatus.Pending.status
}
