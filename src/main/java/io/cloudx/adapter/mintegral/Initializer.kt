package io.cloudx.adapter.mintegral

import androidx.annotation.Keep
import com.mbridge.msdk.MBridgeConstans
import com.mbridge.msdk.foundation.same.net.Aa
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.adapter.CloudXAdapterInitParams
import io.cloudx.sdk.adapter.CloudXAdapterInitializer
import io.cloudx.sdk.toCloudXError
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mintegral SDK initializer for CloudX adapter.
 *
 * Handles SDK initialization with error handling and state management.
 */
@Keep
internal object Initializer : CloudXAdapterInitializer {

    // Thread-safe initialization state
    internal val initialized = AtomicBoolean(false)

    /**
     * Set channel code for the Mintegral SDK.
     *
     * The code is passed through the SDK's non-public Aa.b(String) method via reflection.
     * This is optional: failures are only logged.
     */
    private fun setChannelCode(logger: CloudXLogger) {
        // Throwable is caught, not just Exception, so errors from the reflective lookup or call
        // are only logged and init goes on.
        try {
            val setChannelMethod = Aa::class.java.getDeclaredMethod("b", String::class.java)
            // The method is not public; without this, invoke throws IllegalAccessException.
            setChannelMethod.isAccessible = true
            // A null receiver means the method is invoked as static.
            setChannelMethod.invoke(null, "Y+H6DFttYrPQYcIAicKwJQKQYrN=")
            logger.d("Channel code set successfully")
        } catch (ee: Throwable) {
            logger.w("Failed to set channel code: ${ee.message}")
        }
    }

    /**
     * Initialize the Mintegral SDK with the provided parameters.
     *
     * @param params Initialization parameters including context, logger, server extras, and listener
     */
    override fun initialize(params: CloudXAdapterInitParams) {
        val listener = params.listener
        val logger = params.logger
        val context = params.context
        val serverExtras = params.serverExtras
        val testMode = params.testMode

        // Check if SDK is already initialized
        if (isMintegralSdkInitialized()) {
            logger.d("Mintegral SDK already initialized")
            listener.onInitialized()
            return
        }

        // Extract required configuration
        val appId = serverExtras.getMintegralAppId()
        val appKey = serverExtras.getMintegralAppKey()

        // appId is checked before appKey, so when both are missing only the appId error is
        // reported.
        if (appId.isNullOrEmpty()) {
            logger.e("Mintegral appId is null or empty")
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral appId is null or empty")
            )
            return
        }

        if (appKey.isNullOrEmpty()) {
            logger.e("Mintegral appKey is null or empty")
            listener.onInitializationFailed(
                CloudXErrorCode.ADAPTER_INVALID_SERVER_EXTRAS.toCloudXError("Mintegral appKey is null or empty")
            )
            return
        }

        // Configure debug mode
        MBridgeConstans.DEBUG = testMode

        // Set channel code (optional feature)
        setChannelCode(logger)

        // Initialize Mintegral SDK
        val mBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()

        logger.d("Initializing Mintegral SDK v17.0.91 with appId: $appId, testMode: $testMode")

        val configurationMap = mBridgeSDK.getMBConfigurationMap(appId, appKey)

        mBridgeSDK.init(
            configurationMap,
            context.applicationContext,
            object : SDKInitStatusListener {
                override fun onInitSuccess() {
                    logger.d("Mintegral SDK v17.0.91 initialized successfully")
                    // The flag is set before onInitialized, so it is already true when the caller
                    // learns of success.
                    initialized.set(true)
                    listener.onInitialized()
                }

                override fun onInitFail(errorMsg: String?) {
                    // A null SDK message is replaced so the reported error always carries text.
                    val errorMessage = errorMsg ?: "Unknown initialization error"
                    logger.e("Mintegral SDK failed to initialize: $errorMessage")
                    listener.onInitializationFailed(
                        CloudXErrorCode.ADAPTER_INITIALIZATION_ERROR.toCloudXError(errorMessage)
                    )
                }
            }
        )
    }
}
