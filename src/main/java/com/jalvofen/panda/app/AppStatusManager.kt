package com.jalvofen.panda.app

/**
 * Process start state: 0 until the launch screen has started, then 1. A 0 seen by a later screen
 * means the process was restarted (e.g. after being killed) without the launch screen.
 */
object AppStatusManager {
    var appStatus: Int = 0
        @JvmName("appStatusValue") get
        @JvmName("appStatusValue") set

    fun getAppStatus(): Int = appStatus

    fun setAppStatus(status: Int) {
        appStatus = status
    }
}
