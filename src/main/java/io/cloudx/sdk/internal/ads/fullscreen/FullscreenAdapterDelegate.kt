package io.cloudx.sdk.internal.ads.fullscreen

import android.app.Activity
import io.cloudx.sdk.internal.ads.CXAdapterDelegate
import kotlinx.coroutines.flow.SharedFlow

/** A loaded full-screen ad of one network, emitting its adapter's events as [E]. */
internal interface FullscreenAdapterDelegate<E> : CXAdapterDelegate {
    val event: SharedFlow<E>
    fun isAdReady(): Boolean
    fun show(activity: Activity, placement: String?, customData: String?)
}

/** The adapter events the full-screen manager turns into listener calls. */
internal sealed class FullscreenAdEvent {
    data object Show : FullscreenAdEvent()
    data object Impression : FullscreenAdEvent()
    data object Click : FullscreenAdEvent()
    data object Hide : FullscreenAdEvent()
}
