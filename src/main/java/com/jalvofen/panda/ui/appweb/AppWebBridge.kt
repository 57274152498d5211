/*
 * Turns JSON text posted by a web page into typed Message values, and builds the JavaScript
 * strings that send requests and replies back into the page. Inbound text passes through
 * parseRequest: a length cap, Gson parsing, a nonce check, then a branch on the channel field into
 * native responses, window opens, or method calls looked up in the handlers map. Each per-method
 * parser either builds a specific Message or returns Invalid. routeRuntimeMessage then hands the
 * readiness and response messages to BridgeRuntime, and the caller handles the rest. The object
 * holds no mutable state, only a shared Gson instance, regexes and constant limits.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalvofen.web.bridge.BridgeRuntime
import java.util.Base64

object AppWebBridge {
    /**
     * The top-level channel value a page must send for an ordinary method call; any other channel
     * apart from the two special ones is rejected.
     */
    const val LISTENER_NAME = "pocHybridCall"
    const val HANDLER_NAME = "pocHybridCall"

    const val MAX_IMAGE_BYTES = 10 * 1024 * 1024
    /**
     * Saved files share the image cap of 10 MiB, which is 10,485,760 decoded bytes.
     */
    const val MAX_FILE_BYTES = MAX_IMAGE_BYTES
    /**
     * serializeNulls keeps explicit null values such as params or data in the generated scripts,
     * instead of dropping those keys.
     */
    private val gson = GsonBuilder().serializeNulls().create()

    /**
     * Request ids are 1 to 128 characters taken from letters, digits, underscore, dot, colon and
     * hyphen. The same rule is used for response ids, back ids and voice ids.
     */
    private val idPattern = Regex("^[A-Za-z0-9_.:-]{1,128}$")
    /**
     * A document nonce must be exactly 32 lowercase hexadecimal characters.
     */
    private val documentNoncePattern = Regex("^[a-f0-9]{32}$")

    /**
     * Invalid marks a message that failed validation. Unsupported carries a well-formed method
     * name that has no entry in handlers.
     */
    sealed class Message {
        data class SaveFile(
            val requestId: String?,
            val fileName: String,
            val mimeType: String,
            val base64: String
        ) : Message()

        data class OpenExternalUrl(
            val requestId: String,
            val url: String
        ) : Message()

        data class CopyText(
            val requestId: String,
            val text: String
        ) : Message()

        data class MarkExperimentReported(
            val requestId: String,
            val name: String
        ) : Message()

        data class NativeResponse(
            val id: String,
            val result: JsonElement?,
            val errorCode: String?
        ) : Message()

        data class PickTutorImages(
            val requestId: String,
            val maxCount: Int,
            val camera: Boolean
        ) : Message()

        data class OpenWindow(val url: String) : Message()

        data class TutorPaywall(
            val requestId: String,
            val source: String
        ) : Message()

        data class ResolveTutorBack(
            val backId: String,
            val handled: Boolean
        ) : Message()

        data class TutorVoice(
            val id: String,
            val action: String,
        ) : Message()

        data class SaveImage(
            val requestId: String,
            val base64: String
        ) : Message()

        data class CloseTutor(val requestId: String?) : Message()

        object BridgeReady : Message()
        object PageReady : Message()
        object Close : Message()
        object GoBack : Message()
        object AuthExpired : Message()
        object OpenPaywall : Message()
        data class Unsupported(val method: String) : Message()
        object Invalid : Message()
    }

    /**
     * Pairs a parsed message with its correlation id, method and nonce. An Invalid message can
     * still carry an id and method, so the caller can tell which call failed.
     */
    data class Request(
        val id: String?,
        val message: Message,
        val method: String? = null,
        val documentNonce: String? = null,
    )

    const val METHOD_OPEN_PAYWALL = "openPaywall"
    const val PROTOCOL_VERSION = 1

    /**
     * Keeps only the message and discards the id, method and nonce.
     */
    fun parse(raw: String?): Message = parseRequest(raw).message

    fun parseRequest(raw: String?): Request {
        val invalid = Request(id = null, message = Message.Invalid)
        val encoded = raw ?: return invalid

        // Gson materializes the complete JSON tree before the handler sees it, so the envelope is
        // capped at the largest accepted Base64 field plus room for the surrounding JSON.
        val maximumBase64Length = ((MAX_FILE_BYTES / 3) + 1) * 4
        // With the 10 MiB cap, maximumBase64Length is (3,495,253 + 1) * 4 = 13,981,016. maxOf then
        // picks 13,981,080, and the envelope limit becomes 13,989,272 characters.
        val maximumEnvelopeLength = maxOf(maximumBase64Length, 13_981_080) + 8_192
        if (encoded.isBlank() || encoded.length > maximumEnvelopeLength) return invalid

        val payload = try {
            // The safe cast turns valid JSON that is not an object, such as an array, into null,
            // so it is rejected like unparseable text.
            gson.fromJson(encoded, JsonElement::class.java) as? JsonObject
        } catch (_: Exception) {
            // A malformed web message is treated as invalid rather than crashing the host.
            null
        } ?: return invalid
        val nonce = payload.readStringField("documentNonce")
        // The nonce is optional. If the key is present, though, it must be a string of the right
        // form; a numeric or null nonce makes the whole message invalid.
        if (payload.has("documentNonce") && (nonce == null || !documentNoncePattern.matches(nonce))) {
            return invalid
        }
        if (payload.readStringField("channel") == "nativeResponse") {
            // Responses and window opens never need a large payload, so they get the small
            // 8,192-character limit.
            if (encoded.length > 8_192) return invalid
            return parseNativeResponse(payload, nonce)
        }

        if (payload.readStringField("channel") == "openWindow") {
            if (encoded.length > 8_192) return invalid
            val url = payload.readStringField("url").orEmpty()
            return Request(
                id = null,
                message = if (url.isBlank()) Message.Invalid else Message.OpenWindow(url),
                method = "openWindow",
                documentNonce = nonce,
            )
        }

        // Reject a foreign channel before reading method, id, or request correlation fields.
        if (payload.readStringField("channel") != LISTENER_NAME) return invalid
        // The call body must be a JSON object. A missing body or one of any other type is invalid.
        val body = payload.get("body") as? JsonObject ?: return invalid

        // Calls are correlated by `requestId`; a body carrying `id` is rejected.
        if (body.has("id")) return invalid
        val id = body.readStringField("requestId")
        // The id may be absent, which leaves id null for fire-and-forget calls. If the key is
        // present, its value must be a string matching idPattern.
        if (body.has("requestId") && (id == null || !idPattern.matches(id))) return invalid

        // A small envelope can still carry a large params object. Only saveFile and saveImage, which
        // bound their own Base64 fields, may exceed the small-message limit.
        val method = body.readStringField("method")
        // An oversized call to any other method keeps its id and method but carries an Invalid
        // message. Only the Base64 parsers are trusted to bound the larger text.
        if (encoded.length > 8_192 && method !in largePayloadMethods) {
            return Request(
                id = id,
                message = Message.Invalid,
                method = method,
                documentNonce = nonce,
            )
        }

        return Request(id = id, message = dispatch(body, id), method = method, documentNonce = nonce)
    }

    /**
     * Accepts only the shape {requestId, result: {success, data | error}}. The nonce has already
     * been validated by the caller.
     */
    private fun parseNativeResponse(payload: JsonObject, documentNonce: String?): Request {
        val invalid = Request(null, Message.Invalid)
        // Keep the request and response namespaces disjoint: a response carries neither `id` nor a
        // top-level `error`.
        if (payload.has("id") || payload.has("error")) return invalid
        val id = payload.readStringField("requestId")
        if (id == null || !idPattern.matches(id)) return invalid
        // The result and success fields are required. A success value that is a string such as
        // "true" is rejected because only a JSON boolean is accepted.
        val result = payload.get("result") as? JsonObject ?: return invalid
        val success = result.get("success") as? JsonPrimitive
        if (success == null || !success.isBoolean) return invalid
        val message = if (success.asBoolean) {
            // A success reply may include an error key only when it is JSON null. A missing data
            // field becomes JsonNull, so the result is never null on success.
            if (result.has("error") && !result.get("error").isJsonNull) return invalid
            Message.NativeResponse(id, result.get("data") ?: JsonNull.INSTANCE, null)
        } else {
            // Native replies must represent a single variant.
            if (result.has("data")) return invalid
            val error = result.get("error") as? JsonObject ?: return invalid
            // A failure reply must carry a non-blank string code of at most 128 characters. Any
            // error message text is ignored.
            val code = error.readStringField("code")
                ?.takeIf { it.isNotBlank() && it.length <= 128 }
                ?: return invalid
            Message.NativeResponse(id, null, code)
        }
        return Request(id, message, "nativeResponse", documentNonce)
    }

    private val largePayloadMethods = setOf("saveFile", "saveImage")

    /**
     * When params is absent, handlers receive null. When it is present but is not an object, for
     * example an array, the call is invalid before any handler runs.
     */
    private fun dispatch(body: JsonObject, id: String?): Message {
        val method = body.readStringField("method") ?: return Message.Invalid
        val params = body.get("params")
        if (params != null && !params.isJsonObject) return Message.Invalid
        // A method with no handler entry becomes Unsupported(method) instead of Invalid.
        return handlers[method]?.invoke(params as? JsonObject, id) ?: Message.Unsupported(method)
    }

    /**
     * Each handler receives the params object (possibly null) and the body's requestId (possibly
     * null). Each one decides for itself whether an id is required.
     */
    private val handlers: Map<String, (JsonObject?, String?) -> Message> = mapOf(
        "bridgeReady" to { _, _ -> Message.BridgeReady },
        "pageReady" to { _, _ -> Message.PageReady },
        "authExpired" to { _, _ -> Message.AuthExpired },
        "openPaywall" to this::parseOpenPaywall,
        "close" to { _, _ -> Message.Close },
        "goBack" to { _, _ -> Message.GoBack },
        "saveFile" to this::parseSaveFile,
        "saveImage" to this::parseSaveImage,
        "openExternalUrl" to this::parseOpenExternalUrl,
        "copyText" to this::parseCopyText,
        "markExperimentReported" to this::parseMarkExperimentReported,
        "pickTutorImages" to this::parsePickTutorImages,
        "closeTutor" to { _, id -> Message.CloseTutor(id) },
        "takeTutorPhoto" to { _, id ->
            id?.let { Message.PickTutorImages(it, 1, true) } ?: Message.Invalid
        },
        "resolveTutorBack" to { params, _ ->
            val backId = params?.readStringField("requestId")?.takeIf { idPattern.matches(it) }
            // handled must be a JSON boolean. The back id comes from params.requestId, not from
            // the body's requestId.
            val handled = (params?.get("handled") as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean
            if (backId == null || handled == null) Message.Invalid else Message.ResolveTutorBack(backId, handled)
        },
        "tutorVoice" to { params, _ ->
            val voiceId = params?.readStringField("id")?.takeIf { idPattern.matches(it) }
            // The action must be one of three recording commands taken from params.type. Any other
            // value, or a missing value, makes the message invalid.
            val action = params?.readStringField("type")
                ?.takeIf { it in setOf("startRecording", "stopRecording", "cancelRecording") }
            if (voiceId == null || action == null) Message.Invalid else Message.TutorVoice(voiceId, action)
        }
    )

    private fun parseOpenPaywall(params: JsonObject?, requestId: String?): Message {
        val hasSource = params?.has("source") == true
        val source = params?.readStringField("source")
        // An absent source key gives a plain OpenPaywall that needs no id. A source key with a
        // non-string value has hasSource true, so it falls through to the checks below and ends up
        // Invalid.
        if (!hasSource && source == null) return Message.OpenPaywall
        val safeId = requestId ?: return Message.Invalid
        return when (source) {
            "tutor_daily_free_limit", "tutor_pdf_export" -> Message.TutorPaywall(safeId, source)
            else -> Message.Invalid
        }
    }

    private fun parsePickTutorImages(params: JsonObject?, requestId: String?): Message {
        // maxCount must be a JSON number that reads as an integer from 1 to 10. A value of 3.0
        // fails toIntOrNull and 11 fails the range, so both give Invalid.
        val maxCount = (params?.get("maxCount") as? JsonPrimitive)
            ?.takeIf { it.isNumber }
            ?.asString
            ?.toIntOrNull()
            ?.takeIf { it in 1..10 }
        return requestId?.let { id -> maxCount?.let { Message.PickTutorImages(id, it, false) } }
            ?: Message.Invalid
    }

    private fun parseOpenExternalUrl(params: JsonObject?, requestId: String?): Message {
        // A URL longer than 8,192 characters is dropped. The scheme reported by AppWebUrls.scheme
        // must then be https, http or mailto.
        val url = params?.readStringField("url")?.takeIf { it.length <= 8_192 }
        return if (requestId == null || url == null ||
            AppWebUrls.scheme(url) !in setOf("https", "http", "mailto")
        ) Message.Invalid else Message.OpenExternalUrl(requestId, url)
    }

    // The limit is on the UTF-8 byte count, not the character count.
    private fun parseCopyText(params: JsonObject?, requestId: String?): Message {
        // Empty or missing text is invalid. Text of 8,192 two-byte characters such as "é" reaches
        // exactly 16,384 bytes and is still accepted.
        val text = params?.readStringField("text")
        return if (requestId == null || text.isNullOrEmpty() ||
            text.toByteArray(Charsets.UTF_8).size > 16_384
        ) Message.Invalid else Message.CopyText(requestId, text)
    }

    /**
     * Experiment names are TEST_ followed by 1 to 64 letters, digits or underscores.
     */
    private val experimentNamePattern = Regex("^TEST_[A-Za-z0-9_]{1,64}$")

    private fun parseMarkExperimentReported(params: JsonObject?, requestId: String?): Message {
        val name = params?.readStringField("name")
        return if (requestId == null || name == null || !experimentNamePattern.matches(name)) {
            Message.Invalid
        } else {
            Message.MarkExperimentReported(requestId, name)
        }
    }

    private fun parseSaveFile(params: JsonObject?, requestId: String?): Message {
        val fileName = params?.readStringField("fileName") ?: return Message.Invalid
        // Parameters and case are stripped, so "Text/HTML; charset=utf-8" becomes "text/html". A
        // missing, malformed or wildcard type falls back to application/octet-stream rather than
        // rejecting the file.
        val mimeType = params.readStringField("mimeType").orEmpty().substringBefore(';').trim().lowercase()
            .takeIf { it.length <= 255 && !it.contains('*') && mimeTypePattern.matches(it) }
            ?: "application/octet-stream"
        val base64 = params.readStringField("base64") ?: return Message.Invalid
        val safeName = fileName
        // A file name must be 1 to 128 characters with no surrounding whitespace and no leading
        // dot, control characters or path and reserved characters. "report.pdf" passes, while
        // ".env" and "a/b" are rejected.
        if (safeName.length !in 1..128 || safeName != safeName.trim() || safeName.startsWith('.') ||
            safeName.any { it.code < 32 || it.code == 127 || it in "/\\<>:\"|?*" }) {
            return Message.Invalid
        }
        // The transport is canonical padded Base64 with at most two terminal padding characters; the
        // length, padding and alphabet are checked here before any decoder sees the string.
        if (base64.length > 13_981_016 || base64.length % 4 != 0) return Message.Invalid
        // Without any '=', padding is the full length, so trailing is 0. For "QUI=", padding is 3,
        // trailing is 1, and the decoded size is computed as 3 - 1 = 2 bytes.
        val padding = base64.indexOf('=').takeIf { it >= 0 } ?: base64.length
        val trailing = base64.length - padding
        return if (trailing > 2 || (base64.length / 4) * 3 - trailing > MAX_FILE_BYTES ||
            base64.drop(padding).any { it != '=' } ||
            base64.any { character -> character != '=' && character !in 'A'..'Z' && character !in 'a'..'z' && character !in '0'..'9' && character != '+' && character != '/' }
        ) Message.Invalid else Message.SaveFile(requestId, safeName, mimeType, base64)
    }

    /**
     * Admits a MIME type only in the parameterless `type/subtype` form. Wildcards are rejected
     * separately by the caller.
     */
    private val mimeTypePattern = Regex(
        "^[a-z0-9!#$%&'*+.^_`{|}~-]+/[a-z0-9!#$%&'*+.^_`{|}~-]+$",
    )

    private fun parseSaveImage(params: JsonObject?, requestId: String?): Message {
        val base64 = params?.readStringField("base64") ?: return Message.Invalid
        // Bound the Base64 length before the decoder is allowed to read the complete string.
        if (base64.isEmpty() || base64.length > 13_981_080) return Message.Invalid
        return requestId?.let { Message.SaveImage(it, base64) } ?: Message.Invalid
    }

    /**
     * Returns null for a missing key, JSON null, numbers, booleans, objects and arrays; only a
     * JSON string yields a value.
     */
    private fun JsonObject.readStringField(name: String): String? =
        (get(name) as? JsonPrimitive)?.takeIf { it.isString }?.asString
    /**
     * Decodes padded Base64 into bytes, or returns null when the input is too long, not a multiple of
     * four characters, malformed, or decodes to more than [MAX_FILE_BYTES].
     */
    fun decodeFile(base64: String): ByteArray? {
        // Applies the same length bound of 13,981,016 characters as parseSaveFile. The basic
        // decoder throws on characters outside the alphabet, which this method turns into null.
        if (base64.length > ((MAX_FILE_BYTES / 3) + 1) * 4 || base64.length % 4 != 0) return null
        val bytes = try {
            Base64.getDecoder().decode(base64)
        } catch (_: IllegalArgumentException) {
            return null
        }
        return bytes.takeIf { it.size <= MAX_FILE_BYTES }
    }

    fun decodeImage(base64: String): Pair<ByteArray, String>? {
        val bytes = try {
            // Any prefix up to and including "base64," is cut off, so a data URL and a bare Base64
            // string are both accepted. The MIME decoder ignores characters outside the Base64
            // alphabet.
            Base64.getMimeDecoder().decode(base64.substringAfter("base64,", base64))
        } catch (_: IllegalArgumentException) {
            return null
        }
        // At least 12 bytes are required, which keeps every copyOfRange below within bounds.
        if (bytes.size !in 12..MAX_IMAGE_BYTES) return null
        // The leading bytes are compared against fixed signatures in order, and each match maps to
        // its MIME string. Bytes that match none of them are rejected, whatever the page claimed.
        val mime = when {
            bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte() -> "image/jpeg"
            bytes.copyOfRange(0, 8).contentEquals(byteArrayOf(0x89.toByte(), 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A)) -> "image/png"
            bytes.copyOfRange(0, 4).toString(Charsets.UTF_8) == "RIFF" && bytes.copyOfRange(8, 12).toString(Charsets.UTF_8) == "WEBP" -> "image/webp"
            bytes.copyOfRange(0, 4).toString(Charsets.UTF_8) == "GIF8" -> "image/gif"
            else -> return null
        }
        return bytes to mime
    }

    fun nativeRequestScript(id: String, method: String, params: JsonElement? = null): String {
        // Throws IllegalArgumentException for a malformed id or a blank method, before any script
        // text is built.
        require(idPattern.matches(id) && method.isNotBlank())
        val envelope = JsonObject().apply {
            addProperty("requestId", id)
            addProperty("method", method)
            add("params", params ?: JsonNull.INSTANCE)
        }
        // The typeof guard makes the script a no-op when the page has not defined its request
        // function. The envelope is embedded as a JSON literal produced by Gson.
        return "typeof window.__fennevanNativeRequest === 'function' && " +
            "window.__fennevanNativeRequest(${gson.toJson(envelope)});"
    }

    /**
     * A null errorCode produces a success envelope with data. Otherwise it produces an error
     * envelope, and the message defaults to the code.
     */
    fun replyScript(requestId: String, result: JsonElement? = null, errorCode: String? = null, errorMessage: String? = null): String {
        val envelope = JsonObject().apply {
            addProperty("success", errorCode == null)
            if (errorCode == null) {
                add("data", result ?: JsonNull.INSTANCE)
            } else {
                add("error", JsonObject().apply {
                    addProperty("code", errorCode)
                    addProperty("message", errorMessage ?: errorCode)
                })
            }
        }
        // The requestId is passed through Gson, so it appears as a quoted, escaped JavaScript
        // string.
        return "typeof window.__fennevanNativeResolve === 'function' && " +
            "window.__fennevanNativeResolve(${gson.toJson(requestId)}, ${gson.toJson(envelope)});"
    }

    /**
     * Returns true only for BridgeReady, PageReady and NativeResponse, which are consumed by the
     * runtime. Every other message returns false so the caller can handle it.
     */
    fun routeRuntimeMessage(
        request: Request,
        runtime: BridgeRuntime,
        generation: Long = runtime.generation,
    ): Boolean = when (request.message) {
        Message.BridgeReady -> {
            runtime.markBridgeReady(generation)
            true
        }
        Message.PageReady -> {
            runtime.markPageReady(generation)
            true
        }
        is Message.NativeResponse -> {
            // The result is passed as JSON text. A success with no data arrives as the text null,
            // while an error reply passes a null result together with its code.
            runtime.resolve(
                generation,
                request.message.id,
                request.message.result?.toString(),
                request.message.errorCode,
            )
            true
        }
        else -> false
    }
}
