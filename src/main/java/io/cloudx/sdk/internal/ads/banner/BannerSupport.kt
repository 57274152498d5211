package io.cloudx.sdk.internal.ads.banner

import android.view.View
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/** Where a banner adapter's view is put into and taken out of the publisher's ad view. */
internal interface CXAdViewContainer {
    fun onAdd(bannerView: View)
    fun onRemove(bannerView: View)
}

/** Hands the publisher's bid request extras of an ad view to each bid request. */
internal class PubBidRequestExtrasProvider(private val extras: PubBidRequestExtras) : () -> Map<String, Any> {
    override fun invoke(): Map<String, Any> = extras.snapshot()
}

/**
 * The banner refresh timer: time only runs while auto-refresh is on and the banner is visible
 * (unless the visibility check is bypassed, e.g. for the first load).
 */
internal class BannerSuspendableTimer(private val bannerVisibility: StateFlow<Boolean>) {

    private val autoRefresh = MutableStateFlow(true)
    private val bypassVisibility = MutableStateFlow(false)
    private val destroyed = MutableStateFlow(false)

    fun isAutoRefreshEnabled(): Boolean = autoRefresh.value

    fun resume() {
        autoRefresh.value = true
    }

    fun pause() {
        autoRefresh.value = false
    }

    fun setBypassVisibilityCheck(bypass: Boolean) {
        bypassVisibility.value = bypass
    }

    /** Suspends until [millis] of running time have passed (or the timer is destroyed). */
    suspend fun awaitTimeout(millis: Long) {
        val running = combine(autoRefresh, bannerVisibility, bypassVisibility) { on, visible, bypass -> on && (visible || bypass) }
        var remaining = millis
        while (remaining > 0 && !destroyed.value) {
            combine(running, destroyed) { run, gone -> run || gone }.first { it }
            val started = System.currentTimeMillis()
            // Wait until the time is up or the timer stops running, whichever comes first.
            withTimeoutOrNull(remaining) { running.first { !it } }
            remaining -= System.currentTimeMillis() - started
        }
    }

    fun destroy() {
        destroyed.value = true
    }
}
