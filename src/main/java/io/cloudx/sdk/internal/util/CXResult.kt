/*
 * Carries an SDK call's outcome as either a value or a CloudXError. Callers test it with isSuccess
 * or the nullable accessors, or chain onSuccess and onFailure, which run their action only for the
 * matching case and return the same result.
 */
package io.cloudx.sdk.internal.util

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.toCloudXError

/** Outcome of an SDK operation: a [Success] value or a [Failure] error. */
sealed class CXResult<out T> {
    data class Success<out T>(val value: T) : CXResult<T>()
    /**
     * Failure is a CXResult<Nothing>, which the out variance lets stand for a result of any T.
     */
    data class Failure(val error: CloudXError) : CXResult<Nothing>()

    val isSuccess: Boolean get() = this is Success

    fun successOrNull(): T? = (this as? Success)?.value

    fun failureOrNull(): CloudXError? = (this as? Failure)?.error

    /**
     * Precondition: the result must be a Success; on a Failure the cast throws ClassCastException
     * instead of returning null.
     */
    fun requireSuccess(): T = (this as Success).value

    inline fun onSuccess(action: (T) -> Unit): CXResult<T> {
        if (this is Success) action(value)
        return this
    }

    inline fun onFailure(action: (CloudXError) -> Unit): CXResult<T> {
        if (this is Failure) action(error)
        return this
    }
}

fun <T> T.toSuccess(): CXResult<T> = CXResult.Success(this)

fun CloudXError.toFailure(): CXResult.Failure = CXResult.Failure(this)

fun CloudXErrorCode.toFailure(message: String? = null, cause: Throwable? = null): CXResult.Failure =
    CXResult.Failure(toCloudXError(message, cause))

fun CXResult<*>.failureOrNull(): CloudXError? = (this as? CXResult.Failure)?.error

/** The value of a result already known to be a success. */
fun <T> CXResult<T>.requireSuccess(): T = (this as CXResult.Success).value
