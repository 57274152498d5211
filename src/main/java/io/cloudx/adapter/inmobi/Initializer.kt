/*
 * Starts the InMobi SDK with the account ID from server extras and reports the outcome to the
 * CloudX init listener. It also stores the partner name that getInMobiExtras adds to every ad
 * request. That name is updated on every initialize call, even when the SDK is already running or
 * the account ID is missing. @Keep protects the object from being removed or renamed by code
 * shrinking.
 */
package io.cloudx.adapter.inmobi

import androidx.annotation.Keep

import com.inmobi.sdk.InMobiSdk
import com.inmobi.sdk.SdkInitializationListener

import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer

@Keep
internal object Initializer : CloudXAdapterInitializer {

    /**
     * Volatile so that a value written during initialize is visible to threads that build request
     * extras; the private setter limits writes to initialize.
     */
    @Volatile
    var partnerName: String? = null
        private set

    override fun initialize(params: CloudXAdapterInitParams) {

        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        // Assigned before the early returns, so a repeat call still refreshes the partner name
        // while the SDK keeps running.
        this.partnerName = serverExtras.getInMobiPartnerName()

        // Check if already initialized
        if (InMobiSdk.isSDKInitialized()) {
            logger.d("InMobi SDK already initialized")
            listener.onInitialized()
            return
        }

        // Extract account ID from server extras
        val accountId = serverExtras.getInMobiAccountId()
        // A null and an empty account ID are both rejected before any SDK call is made.
        if (accountId.isNullOrEmpty()) {
            logger.e("InMobi account ID is null or empty")
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError(
                    "InMobi account ID is null or empty"
                )
            )
            return
        }

        // Extract placement IDs (optional)
        val placementIds = serverExtras.getInMobiPlacementIds()

        logger.d("Initializing InMobi SDK with account id: $accountId")
        logger.d("Partner name (tp): ${this.partnerName ?: "nil"}")
        // Placement IDs are only logged and are not passed to init.
        logger.d("Placement IDs: ${placementIds ?: "nil"}")

        // Set log level based on test mode
        InMobiSdk.setLogLevel(if (testMode) InMobiSdk.LogLevel.DEBUG else InMobiSdk.LogLevel.ERROR)

        // Initialize InMobi SDK
        InMobiSdk.init(
            context.applicationContext,
            accountId,
            null, // consent parameters
            object : SdkInitializationListener {
                override fun onInitializationComplete(error: Error?) {
                    // A null error means success; otherwise the error's message, which may be
                    // null, is passed into the CloudX error.
                    if (error == null) {
                        logger.d("InMobi SDK v${InMobiSdk.getVersion()} initialized successfully")
                        listener.onInitialized()
                    } else {
                        logger.e("InMobi SDK failed to initialize: ${error.message}")
                        listener.onInitializationFailed(
                            CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(
                                error.message
                            )
                        )
                    }
                }
            }
        )
    }
}
