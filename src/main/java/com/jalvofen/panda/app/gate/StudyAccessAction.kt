/*
 * Lists each step a study access check can request, from opening login or the paywall to
 * refreshing entitlement, granting, denying with a reason, or doing nothing.
 */
package com.jalvofen.panda.app.gate

sealed class StudyAccessAction {
    object OpenLogin : StudyAccessAction()

    object ResetSessionThenLogin : StudyAccessAction()

    object RefreshEntitlement : StudyAccessAction()

    object OpenPaywall : StudyAccessAction()

    object Grant : StudyAccessAction()

    data class Deny(val reason: DenyReason) : StudyAccessAction()

    object None : StudyAccessAction()
}
