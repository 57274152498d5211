/*
 * Wraps a network rewarded adapter so that its callbacks become events on a shared flow, and
 * reports clicks, impressions, rewards and errors to the lifecycle tracker. The adapter is built
 * at construction with a listener whose callbacks launch their emissions on a main-thread scope.
 * load() waits on that flow for the first Load or Error. show() stores the placement and custom
 * data before the adapter displays, so that later tracking calls carry them. destroy() cancels the
 * scope, after which launched emissions no longer run.
 */
package io.cloudx.sdk.internal.ads.fullscreen.rewarded

import android.app.Activity
import android.os.Bundle
import io.cloudx.sdk.CloudXAdFormat
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXReward
import io.cloudx.sdk.adapter.CloudXRewardedAdapter
import io.cloudx.sdk.adapter.CloudXRewardedAdapterListener
import io.cloudx.sdk.internal.adapter.AdapterParamsFactory
import io.cloudx.sdk.internal.ads.AdLifecycleTracker
import io.cloudx.sdk.internal.util.ThreadUtils
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

internal class RewardedAdapterDelegateImpl(
    override val adUnitId: String,
    override val networkName: String,
    override val networkPlacement: String?,
    override val revenue: Double,
    private val adLifecycleTracker: AdLifecycleTracker,
    private val trackPlacementAndCustomData: (placement: String?, customData: String?) -> Unit,
    createRewardedAdapter: (adapterListener: CloudXRewardedAdapterListener) -> CloudXRewardedAdapter,
) : RewardedAdapterDelegate {
    /**
     * Null until show() is called. The listener reads it on each click, impression and reward, so
     * those callbacks report null if they arrive before show.
     */
    override var placement: String? = null // passed via show method
        private set
    private var customData: String? = null

    override val adFormat: CloudXAdFormat = CloudXAdFormat.REWARDED

    private val scope = ThreadUtils.createMainScope("RewardedAdapterDelegate")

    /**
     * Has no replay and no buffer, so emit suspends until collectors take the value. An event
     * emitted with no active collector is lost, which is why load() starts collecting before it
     * asks the adapter to load.
     */
    private val mutableEvent = MutableSharedFlow<RewardedAdapterDelegateEvent>()
    private val mutableLastErrorEvent = MutableStateFlow<CloudXError?>(null)
    override val event: SharedFlow<RewardedAdapterDelegateEvent> = mutableEvent
    override val lastErrorEvent: StateFlow<CloudXError?> = mutableLastErrorEvent

    /**
     * Built after the fields above are initialized, because the listener's callbacks use the scope
     * and both flows.
     */
    private val adapter = createRewardedAdapter(createAdapterListener())

    internal fun createAdapterListener(): CloudXRewardedAdapterListener {
        return object : CloudXRewardedAdapterListener {
            override fun onAdClicked(extraInfo: Bundle?) {
                adLifecycleTracker.trackClick(placement = placement, customData = customData)
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Click) }
            }

            override fun onAdDisplayed(extraInfo: Bundle?) {
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Show) }
            }

            /**
             * The error is emitted first and lastErrorEvent is set afterwards. A collector
             * reacting to the Error event may therefore still read the previous value from
             * lastErrorEvent.
             */
            override fun onAdError(error: CloudXError, extraInfo: Bundle?) {
                adLifecycleTracker.trackError(error)
                scope.launch {
                    mutableEvent.emit(RewardedAdapterDelegateEvent.Error(error))
                    mutableLastErrorEvent.value = error
                }
            }

            override fun onAdHidden(extraInfo: Bundle?) {
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Hide) }
            }

            override fun onAdImpression(extraInfo: Bundle?) {
                adLifecycleTracker.trackImpression(placement = placement, customData = customData)
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Impression) }
            }

            override fun onAdLoaded(extraInfo: Bundle?) {
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Load) }
            }

            override fun onUserRewarded(reward: CloudXReward, extraInfo: Bundle?) {
                adLifecycleTracker.trackReward(
                    reward = reward,
                    placement = placement,
                    customData = customData
                )
                scope.launch { mutableEvent.emit(RewardedAdapterDelegateEvent.Reward(reward)) }
            }
        }
    }

    override fun destroy() {
        // The scope is cancelled before the adapter is destroyed, so callbacks fired during
        // teardown launch nothing.
        scope.cancel()
        adapter.destroy()
    }

    override fun isAdReady(): Boolean = adapter.isAdReady()

    override suspend fun load(): Boolean {
        // The collector runs on the delegate's scope and stops at the first Load or Error. For
        // example, an Impression arriving first is skipped. If destroy() cancels the scope while
        // this waits, await throws a cancellation instead of returning.
        val evtJob = scope.async {
            event.first { it is RewardedAdapterDelegateEvent.Load || it is RewardedAdapterDelegateEvent.Error }
        }
        adapter.load(AdapterParamsFactory.createLoadParams())
        return evtJob.await() is RewardedAdapterDelegateEvent.Load
    }

    override fun show(activity: Activity, placement: String?, customData: String?) {
        this.placement = placement
        this.customData = customData
        // Placement and custom data are stored and reported before the adapter shows, so
        // display-time callbacks such as impression and reward already see the new values.
        trackPlacementAndCustomData(placement, customData)
        adapter.show(AdapterParamsFactory.createShowParams(activity))
    }
}
