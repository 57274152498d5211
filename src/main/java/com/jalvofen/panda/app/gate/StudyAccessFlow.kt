package com.jalvofen.panda.app.gate

/**
 * The steps of StudyAccessGate: a real login with a matching Firebase session, then (when a
 * subscription is required) a refreshed membership or the paywall, then access. Each event gives
 * the one [StudyAccessAction] the gate must run next; an event that arrives in the wrong stage
 * gives [StudyAccessAction.None].
 */
class StudyAccessFlow(private val requireSubscription: Boolean) {

    enum class Stage { IDLE, AWAIT_LOGIN, AWAIT_ENTITLEMENT, AWAIT_PAYWALL }

    sealed class Event {
        object Start : Event()
        object LoginReturned : Event()
        object PaywallReturned : Event()
        data class EntitlementRefreshed(val refreshed: Boolean) : Event()
    }

    /** What the gate sees when an event arrives. */
    data class Snapshot(
        val isRealLoggedIn: Boolean,
        val hasFirebaseSession: Boolean,
        val isPlus: Boolean
    )

    var stage: Stage = Stage.IDLE
        private set

    /** Whether the membership was refreshed during this run of the flow. */
    var entitlementRefreshed: Boolean = false
        private set

    fun restore(stage: Stage, entitlementRefreshed: Boolean) {
        this.stage = stage
        this.entitlementRefreshed = entitlementRefreshed
    }

    fun onEvent(event: Event, snapshot: Snapshot): StudyAccessAction = when (event) {
        Event.Start -> {
            entitlementRefreshed = false
            checkLogin(snapshot, afterLogin = false)
        }
        Event.LoginReturned ->
            if (stage == Stage.AWAIT_LOGIN) checkLogin(snapshot, afterLogin = true) else StudyAccessAction.None
        is Event.EntitlementRefreshed -> if (stage == Stage.AWAIT_ENTITLEMENT) {
            entitlementRefreshed = true
            if (event.refreshed) checkEntitlement(snapshot) else finish(StudyAccessAction.Deny(DenyReason.ENTITLEMENT_UNAVAILABLE))
        } else StudyAccessAction.None
        Event.PaywallReturned -> if (stage == Stage.AWAIT_PAYWALL) {
            finish(if (snapshot.isPlus) StudyAccessAction.Grant else StudyAccessAction.Deny(DenyReason.PAYWALL_CLOSED))
        } else StudyAccessAction.None
    }

    private fun checkLogin(snapshot: Snapshot, afterLogin: Boolean): StudyAccessAction = when {
        !snapshot.isRealLoggedIn ->
            if (afterLogin) finish(StudyAccessAction.Deny(DenyReason.LOGIN_CANCELLED))
            else next(Stage.AWAIT_LOGIN, StudyAccessAction.OpenLogin)
        !snapshot.hasFirebaseSession ->
            if (afterLogin) finish(StudyAccessAction.Deny(DenyReason.SESSION_INVALID))
            else next(Stage.AWAIT_LOGIN, StudyAccessAction.ResetSessionThenLogin)
        else -> checkEntitlement(snapshot)
    }

    private fun checkEntitlement(snapshot: Snapshot): StudyAccessAction = when {
        !requireSubscription || snapshot.isPlus -> finish(StudyAccessAction.Grant)
        !entitlementRefreshed -> next(Stage.AWAIT_ENTITLEMENT, StudyAccessAction.RefreshEntitlement)
        else -> next(Stage.AWAIT_PAYWALL, StudyAccessAction.OpenPaywall)
    }

    private fun next(stage: Stage, action: StudyAccessAction): StudyAccessAction {
        this.stage = stage
        return action
    }

    private fun finish(action: StudyAccessAction): StudyAccessAction = next(Stage.IDLE, action)
}
