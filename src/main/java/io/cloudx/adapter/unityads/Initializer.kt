/*
 * Starts the Unity Ads SDK once per process and reports the outcome to the CloudX init listener.
 * Two atomic flags shared by all callers track state. initialize answers at once if the SDK is
 * already up, rejects a call while another start is pending, and checks the game ID from the
 * server extras. It then hands an initialization configuration to UnityAds.initialize, whose
 * callback lands in onInitResult to set the flags and notify the listener.
 */
package io.cloudx.adapter.unityads

import android.os.Bundle

import androidx.annotation.Keep

import com.unity3d.ads.InitializationConfiguration
import com.unity3d.ads.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.UnityAdsError

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError

import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer {

    /**
     * Set only after a successful callback; once true, later calls skip the SDK entirely and
     * report success straight away.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Guards against overlapping starts; once claimed it is cleared on every exit path, including
     * the missing-game-ID return and both result branches.
     */
    private val initializing = AtomicBoolean(false)

    private fun onInitResult(
        logger: CloudXLogger,
        listener: CloudXAdapterInitListener,
        error: UnityAdsError?,
    ) {
        if (error == null) {
            logger.d("Unity Ads SDK v${UnityAds.getVersion()} initialized successfully")
            initialized.set(true)
            initializing.set(false)
            listener.onInitialized()
        } else {
            val msg = error.message
            logger.e("Unity Ads SDK failed to initialize: $msg")
            // A failure leaves both flags false so a later initialize call can try again from
            // scratch.
            initialized.set(false)
            initializing.set(false)
            listener.onInitializationFailed(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR,
                    msg,
                )
            )
        }
    }

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val serverExtras: Bundle = params.serverExtras
        val testMode = params.testMode

        if (initialized.get()) {
            logger.d("Unity Ads SDK already initialized")
            listener.onInitialized()
            return
        }

        // compareAndSet lets only one caller win; a second caller during a pending start gets an
        // error, not a queued success, so it has to retry later.
        if (!initializing.compareAndSet(false, true)) {
            logger.d("Unity Ads SDK initialization already in progress")
            listener.onInitializationFailed(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR,
                    "Unity Ads SDK initialization already in progress",
                )
            )
            return
        }

        val gameId = serverExtras.getUnityAdsGameId()
        if (gameId.isNullOrEmpty()) {
            initializing.set(false)
            logger.e("Unity Ads game ID is null or empty")
            listener.onInitializationFailed(
                toCloudXError(
                    CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS,
                    "Unity Ads game ID is null or empty",
                )
            )
            return
        }

        logger.d("Initializing Unity Ads SDK with game id: $gameId")

        val mediationInfo = MediationInfo("cloudx", params.sdkVersion, "3.2.0")
        val initConfig = InitializationConfiguration.Builder(gameId)
            .withTestMode(testMode)
            .withMediationInfo(mediationInfo)
            .build()
        UnityAds.initialize(initConfig) { error ->
            onInitResult(logger, listener, error)
        }
    }
}
