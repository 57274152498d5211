package com.jalvofen.panda.ui.welcome.onboarding

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.jalvofen.panda.user.manager.UserManager
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/// Best-effort upload of pending onboarding data. It runs once on start and again on
/// every user event, so a failed upload is simply retried later.
object OnboardingSync {
    /**
     * Suspends until the lifecycle scope is cancelled, so every user event retries any pending
     * upload.
     */
    fun observe(owner: LifecycleOwner) {
        owner.lifecycleScope.launch {
            val repository = OnboardingRepository()
            uploadPending(repository = repository)

            UserManager.userEventFlow.collect { uploadPending(repository = repository) }
        }
    }

    private suspend fun uploadPending(repository: OnboardingRepository) {
        try {
            repository.uploadPending()
        } catch (exception: CancellationException) {
            // Cancellation must propagate; swallowing it would keep the collect loop alive after
            // the lifecycle ends.
            throw exception
        } catch (exception: Exception) {
            // Best-effort only; a failed upload must not interrupt onboarding.
        }
    }
}
