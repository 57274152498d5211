/*
 * Reports whether a view counts as viewable by combining four inputs: the caller's shown flag,
 * window attachment, a non-empty on-screen rectangle and the lifecycle state of the view tree's
 * owner. Attach callbacks update attachment and hook the scroll and layout listeners, which drive
 * debounced area checks. Attachment changes also swap the observed lifecycle owner. Call destroy
 * to unhook everything and cancel the jobs.
 */
package io.cloudx.sdk.internal.common

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.findViewTreeLifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class ViewabilityTrackerImpl(
    private val view: View,
    scope: CoroutineScope,
    isViewShown: StateFlow<Boolean>,
) : ViewabilityTracker {

    /**
     * Reused as the output buffer for getGlobalVisibleRect, so no check allocates a new Rect.
     */
    private val visibleRect = Rect(0, 0, 0, 0)
    private val mainScope = scope + Dispatchers.Main

    private val isAttached = MutableStateFlow(view.isAttachedToWindow)
    /**
     * Null means no pause or resume has been seen for the current owner; the combine treats null
     * as viewable, so only ON_PAUSE blocks it.
     */
    private val isLifecycleResumed = MutableStateFlow<Boolean?>(null)
    private val isAreaVisible = MutableStateFlow(isGlobalVisibleRectNonEmpty())
    private val viewableState = MutableStateFlow(false)

    private var lifecycleOwner: LifecycleOwner? = null
    private var areaCheckJob: Job? = null

    /**
     * Runs on the main dispatcher because lifecycle observers must be added on the main thread; on
     * detach the owner is cleared and its observer removed.
     */
    private val ownerJob = isAttached
        .onEach { setLifecycleOwner(if (it) view.findViewTreeLifecycleOwner() else null) }
        .launchIn(mainScope)

    /**
     * Example: shown, attached and area visible with lifecycle null gives true; the same inputs
     * with lifecycle false give false.
     */
    private val viewableJob =
        isViewShown
            .combine(isAttached) { isResumed, isAttachedToWindow -> isResumed && isAttachedToWindow }
            .combine(isAreaVisible) { isResumedAndAttached, isAreaVisible -> isResumedAndAttached && isAreaVisible }
            .combine(isLifecycleResumed) { isAreaAttachedAndVisible, isLifecycleResumed ->
                isAreaAttachedAndVisible && isLifecycleResumed != false
            }
            .onEach { viewableState.value = it }
            .launchIn(scope)

    private val lifecycleObserver: LifecycleEventObserver =
        LifecycleEventObserver { source, event -> onLifecycleEvent(source, event) }

    private val attachListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            isAttached.value = true
            v.viewTreeObserver.run {
                addOnScrollChangedListener(scrollListener)
                addOnGlobalLayoutListener(layoutListener)
            }
        }

        override fun onViewDetachedFromWindow(v: View) {
            isAttached.value = false
            v.viewTreeObserver.run {
                removeOnGlobalLayoutListener(layoutListener)
                removeOnScrollChangedListener(scrollListener)
            }
        }
    }

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { recalculateAreaVisible() }
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { recalculateAreaVisible() }

    init {
        view.addOnAttachStateChangeListener(attachListener)
        // The attach callback fires only on later attachments, so an already attached view gets
        // its tree listeners here; this block must stay below the listener fields so that they are
        // initialized.
        if (view.isAttachedToWindow) view.viewTreeObserver.run {
            addOnScrollChangedListener(scrollListener)
            addOnGlobalLayoutListener(layoutListener)
        }
    }

    override val isViewable: StateFlow<Boolean>
        get() = viewableState

    /**
     * Listeners are removed before the jobs are cancelled, so no scroll or layout event can start
     * a new area check afterwards.
     */
    override fun destroy() {
        view.removeOnAttachStateChangeListener(attachListener)
        view.viewTreeObserver.run {
            removeOnGlobalLayoutListener(layoutListener)
            removeOnScrollChangedListener(scrollListener)
        }
        setLifecycleOwner(null)
        viewableJob.cancel()
        ownerJob.cancel()
        areaCheckJob?.cancel()
    }

    private fun isGlobalVisibleRectNonEmpty() = view.getGlobalVisibleRect(visibleRect)

    // Debounces area checks triggered by scroll and layout changes.
    private fun recalculateAreaVisible() {
        // Only the last event within 500 ms triggers a check: events at 0, 200 and 400 ms give one
        // check at 900 ms.
        areaCheckJob?.cancel()
        areaCheckJob = mainScope.launch {
            delay(500)
            isAreaVisible.value = isGlobalVisibleRectNonEmpty()
        }
    }

    private fun setLifecycleOwner(value: LifecycleOwner?) {
        val old = lifecycleOwner
        if (old == value) return
        lifecycleOwner = value
        old?.lifecycle?.removeObserver(lifecycleObserver)
        // The value is reset before observing, and addObserver replays events up to the owner's
        // current state, so a resumed owner sends ON_RESUME.
        isLifecycleResumed.value = null
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    /**
     * Other events leave the value unchanged, so ON_STOP after ON_PAUSE keeps it false.
     */
    private fun onLifecycleEvent(owner: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> isLifecycleResumed.value = false
            Lifecycle.Event.ON_RESUME -> isLifecycleResumed.value = true
            else -> Unit
        }
    }
}
