/*
 * Assigns each custom push message kind the integer code that the dispatcher matches against the
 * message's extras.messageType.
 */
package com.jalvofen.panda.app.service

import androidx.annotation.Keep

@Keep
enum class CustomMessageType(val value:Int) {

    solve(1),
    aitutor(2),
    inviteCodeBindSuccess(3),
    tuling(4),
    figureOcr(5),
    questionVideo(8),
    questionVideoCover(9),
    questionVisuals(10),
    answerVisualAnnotation(11),
    refreshData(12),
    spCheckoutPaid(13);


}
