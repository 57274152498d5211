/*
 * Tracks the current search job so that a finishing job can check, by identity, whether it is
 * still the latest.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import kotlinx.coroutines.Job

/** Owns at most one in-flight onboarding search job. */
class OnboardingSearchSlot {
    @JvmField
    var job: Job? = null

    fun cancel() {
        job?.cancel()
        job = null
    }

    fun set(job: Job) {
        this.job = job
    }

    fun owns(job: Job?): Boolean = job != null && job === this.job
}
