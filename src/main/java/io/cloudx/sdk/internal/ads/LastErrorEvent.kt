package io.cloudx.sdk.internal.ads

import io.cloudx.sdk.CloudXError
import kotlinx.coroutines.flow.StateFlow

/** The last error an adapter reported, or null. */
internal interface LastErrorEvent {
    val lastErrorEvent: StateFlow<CloudXError?>
}
