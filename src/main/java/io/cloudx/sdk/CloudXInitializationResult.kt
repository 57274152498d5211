/*
 * Initialization outcome: Success carries the SDK configuration, Failure carries the CloudXError.
 */
package io.cloudx.sdk

sealed interface CloudXInitializationResult {
    data class Success(
        val configuration: CloudXSdkConfiguration
    ) : CloudXInitializationResult

    data class Failure(
        val error: CloudXError,
    ) : CloudXInitializationResult
}
