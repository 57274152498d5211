/*
 * Forwards lockAfterServerFailure unchanged to the activity's answer occlusion lock update when
 * run() is called.
 */
package com.jalvofen.panda.ui.detail.v9

private class SyncQuotaLockAfterServerFailureAction(
    private val activity: SolveyStreamDetailActivityV9,
    private val lockAfterServerFailure: Boolean
) {
    fun run() {
        activity.updateAnswerOcclusionLock(
            lockAfterServerFailure
        )
    }

}
