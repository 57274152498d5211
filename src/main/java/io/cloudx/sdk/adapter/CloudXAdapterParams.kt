package io.cloudx.sdk.adapter

import android.content.Context
import androidx.annotation.RestrictTo
import io.cloudx.sdk.CloudXLogger

/**
 * This is the base of the init, factory and bid extras params, so every adapter call gets a
 * context and a logger.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
interface CloudXAdapterParams {
    val context: Context
    val logger: CloudXLogger

    /**
     * @return SDK MAJOR+MINOR+PATCH version
     */
    val sdkVersion: String

    /**
     * @return SDK version code.
     */
    val sdkVersionCode: Int
}
