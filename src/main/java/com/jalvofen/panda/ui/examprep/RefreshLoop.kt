package com.jalvofen.panda.ui.examprep

import androidx.lifecycle.withResumed
import kotlinx.coroutines.delay

// Every five minutes, waits until the view is resumed and then runs the environment check.
internal suspend fun ExamPrepFragment.refreshLoop() {
    while (true) {
        delay(300_000L)
        // Suspends until the view is resumed, so no check runs while it is paused.
        viewLifecycleOwner.lifecycle.withResumed { }
        checkEnvironment()
    }
}
