package io.cloudx.sdk.internal.common.service

import android.os.SystemClock

/** Clock used by the SDK; open so tests can supply another time. */
open class TimeProviderService {
    open fun currentTime(): Long = System.currentTimeMillis()
    open fun elapsedRealtime(): Long = SystemClock.elapsedRealtime()
}
