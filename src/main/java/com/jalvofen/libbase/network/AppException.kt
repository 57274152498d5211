package com.jalvofen.libbase.network

/**
 * A failed request as the error callbacks receive it: [errCode] is the response's status code,
 * or -1 when no response came back (the request threw; [cause] holds why).
 */
class AppException(
    val errCode: Int,
    message: String?,
    cause: Throwable? = null
) : Exception(message, cause)
