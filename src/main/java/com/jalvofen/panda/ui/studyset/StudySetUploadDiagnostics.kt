/*
 * Maps upload and PDF-preview failures to short codes for logs. Each function emits only values
 * from its own fixed lists or bounded numbers, falling back to UNKNOWN, INTERNAL or null rather
 * than echoing its input.
 */
package com.jalvofen.panda.ui.studyset

import com.google.gson.JsonObject
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException

object StudySetUploadDiagnostics {
    /**
     * Order matters: the cancelled flag wins over the exception type, and the IO subclasses are
     * tested before IOException, so an UnknownHostException gives DNS rather than IO.
     */
    fun failure(error: Exception, cancelled: Boolean): String = when {
        cancelled || error is CancellationException -> "CANCELLED"
        error is UnknownHostException -> "DNS"
        error is SSLException -> "TLS"
        error is InterruptedIOException -> "TIMEOUT"
        error is IOException -> "IO"
        error is IllegalArgumentException -> "INVALID_REQUEST"
        else -> "INTERNAL"
    }

    fun preview(params: JsonObject): String? {
        val stage = runCatching { params.get("stage")?.asString }.getOrNull()
            ?.takeIf { it in setOf("start", "ready", "error", "cancelled") }
            ?: return null
        val code = runCatching { params.get("code")?.asString }.getOrNull()
            ?.takeIf {
                it in setOf(
                    "NONE", "PASSWORD", "INVALID_PDF",
                    "MISSING_PDF", "HTTP", "ABORTED", "UNKNOWN",
                )
            } ?: "UNKNOWN"
        // A missing, non-numeric or out-of-range status becomes null and prints as http=null.
        val http = runCatching { params.get("http")?.asInt }.getOrNull()?.takeIf { it in 100..599 }
        return "operation=pdf_preview stage=$stage http=$http code=$code"
    }

    fun storageCode(body: String): String =
        Regex("<Code>([A-Za-z0-9]+)</Code>").find(body.take(4_096))?.groupValues?.get(1)
            ?.takeIf {
                it in setOf(
                    "AccessDenied", "SignatureDoesNotMatch", "RequestExpired",
                    "ExpiredToken", "InvalidToken", "EntityTooLarge", "RequestTimeout",
                    "SlowDown", "InternalError",
                )
            } ?: "UNKNOWN"
}
