package io.cloudx.sdk.internal.testing

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk

/**
 * Process-wide mutable state shared by every caller; overrides start as null and the init server
 * as Production.
 */
@Deprecated("Internal use only. Do not use.")
@CXInternalTestingApi
object CXDebugConfig {
    private val logger = CXLogger.forComponent("CXDebugConfig")

    /**
     * Optional package name override.
     * Internal use only for SDK testing purposes.
     */
    @Deprecated("Internal use only. Do not use.")
    @JvmStatic
    var packageNameOverride: String? = null

    /**
     * Internal use only. For testing.
     */
    @Deprecated("Internal use only. Do not use.")
    @JvmStatic
    var forceTestMode: Boolean? = null

    /**
     * Internal use only. Override the synthetic bid response asset file path.
     */
    @Deprecated("Internal use only. Do not use.")
    @JvmStatic
    var syntheticBidResponseAssetPath: String? = null

    /**
     * Internal use only. For testing.
     * Fully deinitializes the SDK.
     */
    @Deprecated("Internal use only. Do not use.")
    @JvmStatic
    fun deinitialize() {
        // Logged before the call so it appears in logs even if deinitialization throws.
        logger.i("deinitialize()")
        CXSdk.getInstance().deinitialize()
    }

    /**
     * Internal use only. Options for overriding the initialization server endpoint.
     */
    @Deprecated("Internal use only. Do not use.")
    @JvmStatic
    var initServer: CXInitServer = CXInitServer.Production
}
