/*
 * Starts the Vungle SDK for CloudX and reports the result to the adapter init listener. A shared
 * AtomicBoolean records success, so later calls report onInitialized at once without calling the
 * SDK again. A failed start leaves the flag false, so the next call tries again. The app ID is
 * read from server extras first, and a missing one fails without touching the SDK.
 */
package io.cloudx.adapter.vungle

import androidx.annotation.Keep
import com.vungle.ads.InitializationListener
import com.vungle.ads.VungleAds
import com.vungle.ads.VungleError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterInitListener
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import java.util.concurrent.atomic.AtomicBoolean

@Keep
object Initializer : CloudXAdapterInitializer {

    /**
     * Set only in onSuccess and cleared in onError; it is the only gate for skipping
     * VungleAds.init.
     */
    private val initialized = AtomicBoolean(false)

    override fun initialize(params: CloudXAdapterInitParams) {
        val listener: CloudXAdapterInitListener = params.listener
        val logger: CloudXLogger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras

        // Check if Vungle is already initialized
        if (initialized.get()) {
            logger.d("Vungle SDK already initialized")
            listener.onInitialized()
            return
        }

        val appId = getVungleAppId(serverExtras)
        // Both null and an empty string count as missing, so extras without an app ID fail here
        // with ADAPTER_INVALID_SERVER_EXTRAS.
        if (appId.isNullOrEmpty()) {
            logger.e("Vungle app ID is null or empty")
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "Vungle app ID is null or empty"
                )
            )
            return
        }

        logger.d("Initializing Vungle SDK with app id: $appId")

        val initListener = object : InitializationListener {
            override fun onSuccess() {
                val sdkVersion = VungleAds.getSdkVersion()
                logger.d("Vungle SDK v$sdkVersion initialized successfully")
                initialized.set(true)
                listener.onInitialized()
            }

            override fun onError(vungleError: VungleError) {
                initialized.set(false)
                logger.e("Vungle SDK failed to initialize: ${vungleError.errorMessage}")
                listener.onInitializationFailed(
                    CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                        vungleError.errorMessage
                    )
                )
            }
        }

        // The application context is passed so the SDK does not keep the caller's context, which
        // may be an activity.
        val applicationContext = context.applicationContext
        VungleAds.init(applicationContext, appId, initListener)
    }
}
