/*
 * Checks and shapes the JSON message bridge between the study-set web page and the native host.
 * parse sorts each raw string from the page into an accepted call, a rejection that can still be
 * answered by id, or a message to drop silently. It checks the envelope version, the id format,
 * whether the method is in the request or notification set, and each method's params. response,
 * failure and event wrap outgoing envelopes in a script that calls the page's receiver, and
 * documentStartScript injects the object that bootstrap builds. The remaining helpers build page
 * URLs, pull analytics and paywall values out of params, and turn an exam-prep navigation into an
 * ExamPrepRoute.
 */
package com.jalvofen.panda.ui.studyset

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvofen.panda.app.util.NetEnvironment
import com.jalvofen.panda.ui.examprep.ExamPrepHostPolicy
import com.jalvofen.panda.ui.examprep.ExamPrepRoute
import java.net.URI

object StudySetHostPolicy {
    const val CHANNEL = "FennevanHostAndroid"
    const val ORIGIN = "https://appassets.androidplatform.net"
    const val ASSET = "fennevan_h5/study_set/page/study-set.html"
    const val URL = "https://appassets.androidplatform.net/assets/fennevan_h5/study_set/page/study-set.html"

    private val gson = Gson()
    /**
     * An id is 1 to 64 letters, digits or any of _.:-, so "deck:42" passes and "a b" fails.
     */
    private val idPattern = Regex("^[A-Za-z0-9_.:-]{1,64}$")
    private val eventNamePattern = Regex("^[A-Za-z][A-Za-z0-9_]{0,39}$")
    /**
     * Requests must carry an id and get a reply, while notifications must carry none; a method
     * sent with the wrong kind of id is rejected as unsupported or dropped.
     */
    val requests = setOf(
        "auth.requireLogin",
        "nav.open",
        "paywall.request",
        "share.system",
        "share.print",
        "file.download",
    )
    val notifications = setOf("nav.close", "analytics.log", "haptic")
    val capabilities = listOf("haptic", "studySet.native.v1", "studySet.generateContent.v1")

    /**
     * Reject keeps the id so the caller can answer with failure; Ignore covers messages with no id
     * to answer and any message that is not a well-formed v1 envelope.
     */
    sealed class Parsed {
        data class Ok(val call: Call) : Parsed()
        data class Reject(val id: String, val code: String) : Parsed()
        object Ignore : Parsed()
    }

    data class Call(
        val id: String?,
        val method: String,
        val params: JsonObject,
    )

    data class Bootstrap(
        val appVersion: String,
        val env: String,
        val language: String,
        val dark: Boolean,
        val uid: String,
        val isMember: Boolean,
    )

    /**
     * Only the exact page path on https, with the default port and no user info, passes; query and
     * fragment are not checked, so URLs from pageUrl pass, and a string URI cannot parse gives
     * false.
     */
    fun trustedPage(url: String?): Boolean {
        if (url == null) return false
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        return uri.scheme == "https" &&
            uri.host == "appassets.androidplatform.net" &&
            uri.port == -1 &&
            uri.rawUserInfo == null &&
            uri.rawPath == "/assets/fennevan_h5/study_set/page/study-set.html"
    }

    /**
     * Refusing "..", percent escapes and backslashes keeps a path from resolving or decoding to
     * somewhere outside the two allowed prefixes.
     */
    fun allowedAsset(path: String?): Boolean {
        if (path == null) return false
        return !path.contains("..") &&
            !path.contains('%') &&
            !path.contains('\\') &&
            (path.startsWith("/assets/fennevan_h5/study_set/") || path.startsWith("/assets/fennevan_h5/Shared/"))
    }

    fun parse(raw: String?): Parsed {
        // The cap sits just above the 2,000,000-character html limit that share.print allows.
        if (raw.isNullOrEmpty() || raw.length > 2_100_000) return Parsed.Ignore
        val root = runCatching { JsonParser.parseString(raw) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject
            ?: return Parsed.Ignore
        // optInt gives null for a missing or non-numeric v, so such envelopes are dropped.
        if (root.optInt("v") != 1) return Parsed.Ignore
        // A present id must be a string; anything else makes the message unusable.
        val idElement = root.get("id")
        if (idElement != null && !(idElement.isJsonPrimitive && idElement.asJsonPrimitive.isString)) {
            return Parsed.Ignore
        }
        val id = idElement?.asString
        if (id != null && !idPattern.matches(id)) return Parsed.Ignore
        val method = root.optionalString("method") ?: return Parsed.Ignore
        // Only share.print may exceed 64 KiB, and an oversized request with an id is answered
        // rather than dropped, so the page is not left waiting.
        if (method != "share.print" && raw.length > 65_536) {
            return if (id != null) Parsed.Reject(id, "invalid_params") else Parsed.Ignore
        }
        // Missing or non-object params become an empty object, so the validators see absent fields
        // instead of failing.
        val params = root.get("params")?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // For example, {"v":1,"id":"7","method":"haptic"} carries an id, but haptic is a
        // notification, so it falls through to Reject("7","unsupported").
        if ((id != null && method in requests) || (id == null && method in notifications)) {
            return if (isValidParams(method, params)) {
                Parsed.Ok(Call(id, method, params))
            } else {
                if (id != null) Parsed.Reject(id, "invalid_params") else Parsed.Ignore
            }
        }
        return if (id != null) Parsed.Reject(id, "unsupported") else Parsed.Ignore
    }

    /**
     * The guard sets the bootstrap only in the top frame and only when origin plus path equals
     * URL, ignoring the query; gson.toJson writes URL as a quoted JavaScript string.
     */
    fun documentStartScript(bootstrap: JsonObject): String =
        "if (window.top === window && location.origin + location.pathname === ${gson.toJson(URL)}) {" +
            " window.__FENNEVAN_HOST_BOOTSTRAP__ = ${gson.toJson(bootstrap)}; }"

    fun response(id: String, result: JsonElement?): String {
        val envelope = JsonObject().apply {
            addProperty("v", 1)
            addProperty("type", "response")
            addProperty("id", id)
            addProperty("ok", true)
            // A null result is written as JSON null, so the result field is always present.
            add("result", result ?: JsonNull.INSTANCE)
        }
        return receiveScript(envelope)
    }

    fun failure(id: String, code: String): String {
        val envelope = JsonObject().apply {
            addProperty("v", 1)
            addProperty("type", "response")
            addProperty("id", id)
            addProperty("ok", false)
            add("error", JsonObject().apply {
                addProperty("code", code)
                addProperty("message", code)
            })
        }
        return receiveScript(envelope)
    }

    fun event(name: String, data: JsonObject = JsonObject()): String {
        val envelope = JsonObject().apply {
            addProperty("v", 1)
            addProperty("type", "event")
            addProperty("name", name)
            add("data", data)
        }
        return receiveScript(envelope)
    }

    /**
     * safeArea zeros, isLoggedIn true and null auth fields are fixed here whatever the input
     * holds.
     */
    fun bootstrap(input: Bootstrap): JsonObject = JsonObject().apply {
        addProperty("platform", "android")
        addProperty("appVersion", input.appVersion)
        addProperty("env", input.env)
        addProperty("language", input.language)
        addProperty("theme", if (input.dark) "dark" else "light")
        add("safeArea", JsonObject().apply {
            listOf("top", "bottom", "left", "right").forEach { addProperty(it, 0) }
        })
        add("user", JsonObject().apply {
            addProperty("uid", input.uid)
            addProperty("isLoggedIn", true)
        })
        add("auth", JsonObject().apply {
            add("idToken", JsonNull.INSTANCE)
            add("expiresAt", JsonNull.INSTANCE)
        })
        add("entitlement", JsonObject().apply {
            addProperty("isMember", input.isMember)
        })
        add("capabilities", gson.toJsonTree(capabilities))
    }

    /**
     * Only LOCAL maps to "test", and every other environment maps to "prod".
     */
    fun env(environment: NetEnvironment): String =
        if (environment == NetEnvironment.LOCAL) "test" else "prod"

    /**
     * A known entrance wins over deckId. Otherwise a deckId of 1 to 15 digits, such as "123",
     * opens the detail page, and "12a" or null falls back to the list.
     */
    fun pageUrl(deckId: String?, entrance: String? = null): String {
        if (entrance in setOf("flashcards", "quiz", "guide")) {
            return "$URL?page=create&entrance=$entrance&appScope=ep-home-v1"
        }
        val safe = deckId?.takeIf { it.matches(Regex("^[0-9]{1,15}$")) }
        return if (safe != null) {
            "$URL?page=detail&deckId=$safe&entry=home&appScope=ep-home-v1"
        } else {
            "$URL?page=list&appScope=ep-home-v1"
        }
    }

    /**
     * Nested "params" entries are filtered before take(25), so up to 25 valid primitive entries
     * survive, in entrySet order. Each value is cut to 100 characters, and a boolean becomes
     * "true" or "false".
     */
    fun analyticsParams(params: JsonObject): Map<String, Any> =
        (params.get("params")?.takeIf { it.isJsonObject }?.asJsonObject?.entrySet() ?: emptySet())
            .asSequence()
            .filter { it.key.matches(eventNamePattern) && it.value.isJsonPrimitive }
            .take(25)
            .associate { it.key to it.value.asString.take(100) }

    /**
     * Only a JSON number whose text is 1 to 15 digits qualifies, so negative or fractional values
     * fail the pattern and 0 fails the final check.
     */
    fun paywallDeckId(params: JsonObject): Long? =
        params.get("extra")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("deckId")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }
            ?.asString
            ?.takeIf { it.matches(Regex("[0-9]{1,15}")) }
            ?.toLongOrNull()
            ?.takeIf { it > 0 }

    /**
     * examPrepId has already confirmed that params.params is an object, so getAsJsonObject below
     * finds it; deepCopy keeps the added aliases out of the call's own params.
     */
    fun examPrepRoute(call: Call): ExamPrepRoute? {
        if (examPrepId(call) == null) {
            return null
        }
        val location = call.params.getAsJsonObject("params").deepCopy()
        // Map the study-set field names onto the ones the exam prep page expects.
        location.get("planTitle")?.let { location.add("title", it) }
        location.get("examCodeTitle")?.let { location.add("examCode", it) }
        val request = JsonObject().apply {
            addProperty("entry", "plan")
            add("location", location)
        }
        val route = ExamPrepHostPolicy.pageRoute(request) ?: return null
        // experimentGroup is appended only after pageRoute succeeds and only when it matches the
        // pattern; otherwise the route is returned unchanged.
        val group = location.optionalString("experimentGroup")
            ?.takeIf { it.matches(Regex("[A-Za-z0-9_-]{1,100}")) }
        return if (group == null) route else route.copy(parameters = route.parameters + ("experimentGroup" to group))
    }

    // Wraps a message in a script that hands it to the page's receiver and reports whether it was accepted.
    private fun receiveScript(message: JsonObject): String =
        "(function(){ var h = window.FennevanH5; return !!(h && typeof h.receive === 'function'" +
            " && h.receive(${gson.toJson(message)}) === true); })()"

    /**
     * Methods without a case, such as auth.requireLogin and nav.close, accept any params. fileName
     * may be absent, but when present it must be safe. share.system needs at least one of four
     * string fields, and its url, when present, must be https.
     */
    private fun isValidParams(method: String, params: JsonObject): Boolean = when (method) {
        "paywall.request" -> params.optionalString("source")?.matches(Regex("^[A-Za-z0-9_.-]{1,64}$")) == true
        "file.download" -> https(params.optionalString("url")) &&
            params.optionalString("fileName")?.let(::safeFileName) != false
        "share.system" -> listOf("title", "text", "url", "fileRef").any { params.optionalString(it) != null } &&
            (params.optionalString("text")?.length ?: 0) <= 16_384 &&
            (params.optionalString("url")?.let(::https) ?: true)
        "analytics.log" -> params.optionalString("name")?.matches(eventNamePattern) == true
        "haptic" -> params.optionalString("style") in setOf(null, "light", "medium", "heavy", "selection", "success", "warning", "error")
        "share.print" -> (params.optionalString("html")?.length ?: 0) <= 2_000_000
        "nav.open" -> params.optionalString("target")?.length in 1..64
        else -> true
    }

    /**
     * Only the target is checked, not the method, and a numeric epId is accepted through asString,
     * so 42 yields "42".
     */
    fun examPrepId(call: Call): String? {
        if (call.params.optionalString("target") !in setOf("examPrep.detail", "examPrep.generating")) return null
        return call.params.get("params")?.takeIf { it.isJsonObject }?.asJsonObject
            ?.get("epId")?.takeIf { it.isJsonPrimitive }
            ?.asString
            ?.takeIf { it.matches(Regex("^[0-9]{1,15}$")) }
    }

    /**
     * A URI with no parseable host has a null host and fails, as does one with user info.
     */
    fun https(url: String?): Boolean {
        if (url == null) return false
        val uri = runCatching { URI(url) }.getOrNull() ?: return false
        return uri.scheme == "https" && !uri.host.isNullOrBlank() && uri.rawUserInfo == null
    }

    /**
     * For example, " a.pdf" fails the trim check, ".env" fails the dot check, and "a/b" fails on
     * the slash.
     */
    fun safeFileName(name: String): Boolean =
        name.length in 1..128 &&
            name == name.trim() &&
            !name.startsWith('.') &&
            name.none { it.code < 32 || it in "/\\<>:\"|?*" }

    /**
     * A numeric value such as 5 yields null here, because only JSON strings count.
     */
    private fun JsonObject.optionalString(name: String): String? =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString

    private fun JsonObject.optInt(name: String): Int? =
        get(name)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
}
