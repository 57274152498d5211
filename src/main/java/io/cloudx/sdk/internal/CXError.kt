/*
 * Internal CloudXError whose formattedMessage joins the code's name, code value and message.
 */
package io.cloudx.sdk.internal

import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode

internal data class CXError(
    override val code: CloudXErrorCode,
    override val message: String,
    override val cause: Throwable?,
) : CloudXError {
    /**
     * For example, a code named X with value 3 gives "X (3): message".
     */
    override val formattedMessage: String
        get() = "${code.name} (${code.code}): $message"
}
