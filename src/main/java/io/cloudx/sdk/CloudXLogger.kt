package io.cloudx.sdk

/** Logger handed to adapters; each level takes a message and an optional throwable. */
interface CloudXLogger {
    fun v(message: String, throwable: Throwable? = null)
    fun d(message: String, throwable: Throwable? = null)
    fun i(message: String, throwable: Throwable? = null)
    fun w(message: String, throwable: Throwable? = null)
    fun e(message: String, throwable: Throwable? = null)
}
