/*
 * Stores one JSON OnboardingState under a global preference key shared by every account.
 * consumePlan and prefill both go through claim. A claim succeeds only for a completed state that
 * is unowned or already owned by the given current-session uid, and it writes that uid back as
 * owner.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import com.google.gson.Gson
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.ui.appweb.AppWebSessions
import java.time.LocalDate

/**
 * Persists the onboarding state in the global preferences and lets the current
 * account claim it.
 */
object OnboardingStore {
    @JvmField
    val gson = Gson()

    fun claim(uid: String): OnboardingState? {
        // Only a completed slot that is unowned or already owned by the current user is claimed.
        val stored = read()
        if (!(stored.completed && AppWebSessions.isCurrentUser(uid) && (stored.ownerUid == null || stored.ownerUid == uid))) return null
        val owned = stored.copy(ownerUid = uid)
        save(owned)
        return owned
    }

    /** Clears the pending plan flag on the claimed state. */
    fun consumePlan(uid: String) {
        val current = claim(uid) ?: return
        save(current.copy(pendingPlan = false))
    }

    /** Prefill values only when no plan exists yet. Does not clear [OnboardingState.pendingPlan]. */
    fun prefill(uid: String, hasExistingPlan: Boolean): Map<String, String> {
        // Returning before claim means an existing plan never stamps ownerUid.
        if (hasExistingPlan) return emptyMap()
        return claim(uid)?.planPrefill(LocalDate.now()) ?: emptyMap()
    }

    fun read(): OnboardingState = runCatching {
        // flow(true) accepts a stored MODELS step so restoreStep can remap it. A step outside the
        // stored answers' own flow discards the whole state in favour of the default.
        gson.fromJson(Preferences.global.getString("new_onboarding_v1", ""), OnboardingState::class.java)
            // A step absent from this app's graph is corrupt resume data, not a legal screen.
            ?.takeIf { it.flow(multiModelEnabled = true).contains(it.step) }
    }.getOrNull() ?: OnboardingState()

    fun save(state: OnboardingState) {
        Preferences.global.putString("new_onboarding_v1", gson.toJson(state))
        // Completion also sets IsShowBoarding, which save never clears.
        if (state.completed) Preferences.global.putBoolean("IsShowBoarding", true)
    }
}
