/*
 * Extension entry point that builds a viewability tracker for this view from the given scope and
 * shown flow.
 */
@file:JvmName("ViewabilityTrackerKt")

package io.cloudx.sdk.internal.common

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

fun View.createViewabilityTracker(
    scope: CoroutineScope,
    isViewShown: StateFlow<Boolean>,
): ViewabilityTracker = ViewabilityTrackerImpl(this, scope, isViewShown)
