/*
 * Turns AppLovin revenue messages into the SDK's impression-level revenue events. subscribe
 * registers one communicator subscriber, identified by the account name in snake case, on the
 * "max_revenue_events" topic. Each message Bundle it receives is mapped to an IlrdProviderEvent
 * inside the coroutine scope and emitted to the events flow. unsubscribe removes that subscriber
 * so a later subscribe can register again. Both calls first touch AppLovin classes, so a missing
 * SDK becomes a CXResult failure instead of a thrown error.
 */
package io.cloudx.sdk.internal.ilrd.provider

import android.content.Context
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.applovin.communicator.AppLovinCommunicator
import com.applovin.communicator.AppLovinCommunicatorMessage
import com.applovin.communicator.AppLovinCommunicatorSubscriber
import com.applovin.sdk.AppLovinSdk
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.ilrd.model.IlrdProviderEvent
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.toSuccess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Suppress("UnstableApiUsage")
internal class ApplovinIlrd(
    private val context: Context,
    accountName: String,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("ApplovinIlrd"),
) : IlrdProvider {

    companion object {
        private val logger = CXLogger.forComponent("ApplovinIlrd")

        @VisibleForTesting
        internal fun String.toAdType(): AdType? {
            return if (startsWithIgnoreCase("inter")) {
                AdType.Interstitial
            } else if (startsWithIgnoreCase("reward")) {
                AdType.Rewarded
            } else if (startsWithIgnoreCase("banner")) {
                AdType.Banner.Standard
            } else if (startsWithIgnoreCase("mrec")) {
                AdType.Banner.MREC
            } else {
                logger.w("Unknown AppLovin ad format: $this")
                null
            }
        }

        private fun String.startsWithIgnoreCase(other: String): Boolean {
            return this.startsWith(other, ignoreCase = true)
        }
    }

    override val platform = IlrdProvider.Platform.AppLovin

    @VisibleForTesting
    val accountNameAsSnakeCase by lazy {
        accountName
            .replace(Regex("([a-z])([A-Z])"), "$1_$2")
            .replace(Regex("\\s+"), "_")
            .lowercase()
    }

    /**
     * Non-null only while registered; subscribe checks it to avoid registering twice, and
     * unsubscribe clears it.
     */
    private var subscriber: AppLovinCommunicatorSubscriber? = null

    private fun createCallback(): AppLovinCommunicatorSubscriber {
        return object : AppLovinCommunicatorSubscriber {
            override fun getCommunicatorId(): String = accountNameAsSnakeCase

            override fun onMessageReceived(msg: AppLovinCommunicatorMessage) {
                if (!scope.isActive) return // do nothing because we're not interested in the events

                // Mapping and emitting run in the scope, so the callback returns at once. The flow
                // has no replay or buffer, so emit waits for active collectors, and an event that
                // arrives while nothing collects is lost.
                scope.launch {
                    val data = msg.messageData
                    val ilrdEvent = data.toIlrdEvent()
                    mutableEvents.emit(value = ilrdEvent)
                }
            }
        }
    }

    private val mutableEvents = MutableSharedFlow<IlrdProviderEvent>()
    override val events by lazy { mutableEvents.asSharedFlow() }

    private val communicator by lazy {
        // The getInstance overload without a Context is used only from this version code up; below
        // it, the Context overload is called.
        if (AppLovinSdk.VERSION_CODE >= 13020000) {
            AppLovinCommunicator.getInstance()
        } else {
            AppLovinCommunicator.getInstance(context)
        }
    }

    // Touches AppLovin classes so that a missing or incompatible SDK fails here.
    private fun checkSdkVersion() {
        val communicatorSdkVersion = AppLovinSdk.VERSION
        val communicatorLibVersion = AppLovinCommunicator.g
        val communicatorSocketVersion = AppLovinCommunicatorMessage.b
    }

    private fun Bundle.toIlrdEvent(): IlrdProviderEvent {
        return IlrdProviderEvent(
            // AppLovin messages carry no time, so the local time of handling is used.
            timestamp = System.currentTimeMillis(),
            platform = platform.name,
            revenue = if (containsKey("revenue")) getDouble("revenue") else null,
            precision = getString("precision"),
            countryCode = getString("country_code"),
            networkName = getString("network_name"),
            adUnitId = getString("max_ad_unit_id"),
            thirdPartyAdPlacementId = getString("third_party_ad_placement_id"),
            rawAdFormat = getString("ad_format"),
            adFormat = getString("ad_format")?.toAdType(),
            creativeId = getString("creative_id"),
            networkPlacement = getString("network_placement"),
            userSegment = getString("user_segment"),
            id = getString("id"),
        )
    }

    override fun subscribe(): CXResult<Unit> {
        // Catching Throwable matters because a missing AppLovin library raises linkage errors,
        // which are not Exceptions, and the lazy communicator is first built here.
        val communicator = try {
            checkSdkVersion()
            this.communicator
        } catch (e: Throwable) {
            return CXResult.Failure(e.toCloudXError())
        }

        // A second subscribe while registered does nothing and still succeeds.
        if (subscriber == null) {
            subscriber = createCallback()
            communicator.subscribe(subscriber!!, "max_revenue_events")
        }

        return Unit.toSuccess()
    }

    override fun unsubscribe(): CXResult<Unit> {
        return try {
            checkSdkVersion()

            // With nothing subscribed this still checks the SDK and succeeds; if the check throws,
            // the subscriber stays set.
            subscriber?.let { communicator.unsubscribe(it, "max_revenue_events") }
            subscriber = null
            Unit.toSuccess()
        } catch (e: Throwable) {
            CXResult.Failure(e.toCloudXError())
        }
    }
}
