/*
 * Maps speech-to-text HTTP and network errors to TutorVoiceFailure codes and extracts recognized
 * text from a JSON reply. text accepts text at the top level or inside a data object, with an
 * optional statusCode check first.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.JsonParser
import java.io.IOException
import java.io.InterruptedIOException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

internal object TutorSttResponse {
    /**
     * Examples: 403 gives stt_auth_403 and 500 gives stt_http_500.
     */
    fun httpFailure(status: Int) = TutorVoiceFailure(
        if (status == 401 || status == 403) "stt_auth_$status" else "stt_http_$status",
    )

    /**
     * TutorVoiceFailure is itself an IOException and passes through unchanged; socket timeouts are
     * InterruptedIOException and map to stt_timeout.
     */
    fun networkFailure(error: IOException): TutorVoiceFailure = when (error) {
        is TutorVoiceFailure -> error
        is UnknownHostException -> TutorVoiceFailure("stt_dns_failed")
        is SSLException -> TutorVoiceFailure("stt_tls_failed")
        is InterruptedIOException -> TutorVoiceFailure("stt_timeout")
        else -> TutorVoiceFailure("stt_network_failed")
    }

    fun text(raw: String): String = (
        try {
            var payload = JsonParser.parseString(raw)
            require(payload.isJsonObject)
            // statusCode may be a number or a numeric string. Examples: "200" passes, 503 gives
            // stt_server_503, 700 gives stt_server_error, and "abc" gives stt_invalid_response.
            payload.asJsonObject.get("statusCode")?.let { status ->
                val code = status.takeIf { it.isJsonPrimitive }?.asJsonPrimitive
                    ?.asString?.toIntOrNull()
                    ?: throw TutorVoiceFailure("stt_invalid_response")
                if (code !in 200..299) throw TutorVoiceFailure(
                    if (code in 100..599) "stt_server_$code" else "stt_server_error",
                )
            }
            // When data is an object, text is read from it; otherwise it is read from the top
            // level.
            payload.asJsonObject.get("data")?.takeIf { it.isJsonObject }?.let { payload = it }
            val text = payload.asJsonObject.get("text")
                ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
                ?.asString
            text
        } catch (failure: TutorVoiceFailure) {
            // Rethrown so status-code failures are not swallowed by the generic catch below.
            throw failure
        } catch (exception: Exception) {
            // Any other parse problem yields null, which becomes stt_invalid_response.
            null
        }
        )?.trim()
        ?: throw TutorVoiceFailure("stt_invalid_response")
}
