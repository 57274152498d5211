package io.cloudx.sdk.internal.common

import io.cloudx.sdk.CloudXDestroyable
import kotlinx.coroutines.flow.StateFlow

/** Whether a view is currently visible on screen. */
interface ViewabilityTracker : CloudXDestroyable {
    val isViewable: StateFlow<Boolean>
}
