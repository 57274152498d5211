/*
 * Forwards lockBeforeSuccessRender unchanged to the activity's answer occlusion lock update when
 * run() is called.
 */
package com.jalvofen.panda.ui.detail.v9

private class SyncQuotaLockBeforeSuccessRenderAction(
    private val activity: SolveyStreamDetailActivityV9,
    private val lockBeforeSuccessRender: Boolean
) {
    fun run() {
        activity.updateAnswerOcclusionLock(
            lockBeforeSuccessRender
        )
    }

}
