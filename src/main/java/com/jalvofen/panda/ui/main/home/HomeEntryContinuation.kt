package com.jalvofen.panda.ui.main.home

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Carries one home entry through its access gate: [start] records the entry and the account that
 * asked, [granted] marks it allowed for the account now signed in, and the entry opens through
 * [onGranted] once the page is resumed and active with that same account. A logout, an account
 * change or [cancel] drops it.
 */
class HomeEntryContinuation(
    private val lifecycle: Lifecycle,
    private val currentUid: () -> String?,
    private val isBindingActive: () -> Boolean,
    private val onGranted: (Entry) -> Unit,
    pending: Pending? = null,
) {
    enum class Entry { TUTOR, MINI_GAMES, RECENT_FILTER, EXAM_PREP, FLASHCARDS, QUIZ, STUDY_GUIDE }

    /** [grantedUid] is set once the gate allowed the entry; the fields survive recreation. */
    data class Pending(val entry: Entry, val sourceUid: String?, val grantedUid: String?)

    var pending: Pending? = pending
        private set

    /** The entry was asked for while a signed-in session was still being verified. */
    private var awaitingSession = false

    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> deliver()
            Lifecycle.Event.ON_DESTROY -> cancel()
            else -> Unit
        }
    }

    init {
        lifecycle.addObserver(observer)
    }

    fun start(entry: Entry, awaitingSession: Boolean) {
        pending = Pending(entry, currentUid(), null)
        this.awaitingSession = awaitingSession
    }

    fun granted(entry: Entry) {
        val current = pending?.takeIf { it.entry == entry } ?: return
        val uid = currentUid()
        if (uid == null || current.sourceUid != null && current.sourceUid != uid) {
            cancel()
            return
        }
        pending = current.copy(grantedUid = uid)
        deliver()
    }

    fun sessionChanged() {
        val current = pending ?: return
        val uid = currentUid()
        // An entry asked for before the session was verified belongs to the account it settles on.
        if (awaitingSession && current.sourceUid == null && uid != null) {
            awaitingSession = false
            pending = current.copy(sourceUid = uid)
            return
        }
        if ((current.grantedUid ?: current.sourceUid) != uid) cancel() else deliver()
    }

    fun loggedOut() = cancel()

    fun cancel() {
        pending = null
        awaitingSession = false
    }

    private fun deliver() {
        val current = pending ?: return
        val grantedUid = current.grantedUid ?: return
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) || !isBindingActive()) return
        pending = null
        if (currentUid() == grantedUid) onGranted(current.entry)
    }
}
