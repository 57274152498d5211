/*
 * Checks the traffic between an exam prep web page, served from the androidplatform.net asset
 * origin, and native code. trustedPage and allowedAsset decide which page URLs and asset paths are
 * accepted. parse and requestMessage turn raw JSON envelopes from the two page transports into
 * checked values, or null on any failure. script builds the bootstrap JavaScript that wraps page
 * messages in envelopes stamped with a nonce and the current location. grant and studyResult build
 * JavaScript replies, and the nonce given to script must equal the one later passed to parse and
 * requestMessage, or every message is rejected.
 */
package com.jalvofen.panda.ui.examprep

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.URI

object ExamPrepHostPolicy {
    const val ORIGIN = "https://appassets.androidplatform.net"
    const val ASSET = "fennevan_h5/exam_prep/page/exam-prep.html"
    /**
     * trustedPage compares a URL's raw path with "/assets/$ASSET", which is the path part of this
     * URL.
     */
    const val URL = "$ORIGIN/assets/$ASSET"
    private val allowedMessageTypes = setOf(
        "setSystemBars", "closePage", "popToRoot",
        "sheetState", "navigationResult", "refreshStudySetList", "openPrepPage", "requestMockExamAccess",
        "requestMockExamPreviewAccess", "shareMockExam", "printMockExam", "logEvent", "onClick", "getLastUsedStudyTool",
        "setLastUsedStudyTool", "dismissDetailInsight", "getStudyToolAccess", "requestStudyToolAccess",
        "getAIConsent", "allowAIConsent", "openPrivacyPolicy",
    )
    /**
     * parse rejects any message type that is not in this set.
     */
    val actions: Set<String> get() = allowedMessageTypes

    /**
     * id holds the message's optional "id", and studyResult requires it to be non-null.
     */
    data class Action(val type: String, val payload: JsonObject, val page: String, val id: String? = null)

    /**
     * A null path gives false, and dot segments, percent escapes and backslashes are refused
     * before the prefix test, so the prefix is matched against a literal path that cannot resolve
     * into another folder.
     */
    fun allowedAsset(path: String?): Boolean {
        if (path == null) return false
        return !path.contains("..") && !path.contains('%') && !path.contains('\\') &&
            (path.startsWith("/assets/fennevan_h5/exam_prep/") || path.startsWith("/assets/fennevan_h5/Shared/"))
    }

    /**
     * A preview request copies the payload's action into detail, defaulting to "view-more". For
     * example, {"action":"share"} gives detail {"action":"share"}, while requestMockExamAccess
     * always gets an empty {} detail, which is embedded as a JSON literal.
     */
    fun grant(action: Action): String {
        val preview = action.type == "requestMockExamPreviewAccess"
        val event = if (preview) "epv2-mock-exam-preview-access-granted" else "epv2-mock-exam-access-granted"
        val detail = JsonObject()
        if (preview) {
            detail.addProperty("action", action.payload["action"]?.asString ?: "view-more")
        }
        return "window.dispatchEvent(new CustomEvent('$event',{detail:$detail}));"
    }

    /**
     * Only the entry values "create" and "plan" give a route. Any exception, such as "location"
     * not being an object, becomes null through runCatching, and each inner return null exits the
     * whole function.
     */
    fun pageRoute(payload: JsonObject): ExamPrepRoute? = runCatching {
        when (payload["entry"]?.asString) {
            "create" -> ExamPrepRoute.create()
            "plan" -> {
                val locationJson = payload.getAsJsonObject("location") ?: return null
                // A title that is an object or array becomes a null title rather than an
                // exception.
                val title = locationJson["title"]?.takeIf { it.isJsonPrimitive }?.asString
                val location = ExamPrepLocation.from(locationJson, title) ?: return null
                if (location.failed) return null
                // The epId must be 1–100 letters, digits, underscores or hyphens.
                if (!location.epId.matches(Regex("[A-Za-z0-9_-]{1,100}"))) return null
                ExamPrepRoute.plan(location)
            }
            else -> null
        }
    }.getOrNull()

    /**
     * Malformed URLs throw inside runCatching and give false. The port must be absent (-1), so an
     * explicit ":443" fails, and the query and fragment are not checked.
     */
    fun trustedPage(url: String?) = url != null && runCatching {
        val uri = URI(url)
        uri.scheme == "https" && uri.host == "appassets.androidplatform.net" &&
            uri.port == -1 && uri.rawUserInfo == null && uri.rawPath == "/assets/$ASSET"
    }.getOrDefault(false)

    /**
     * Checks run in order: size, the caller's page, nonce, envelope page, type whitelist, then the
     * payload rules for each type. Any thrown exception, such as asString on an array, also yields
     * null.
     */
    fun parse(raw: String, nonce: String, page: String, pendingNavigationId: String? = null): Action? = runCatching {
        if (raw.length > 2_000_000 || !trustedPage(page)) return null
        val envelope = JsonParser.parseString(raw).asJsonObject
        if (envelope["nonce"]?.asString != nonce) return null
        val envelopePage = envelope["page"]?.asString ?: return null
        if (!trustedPage(envelopePage)) return null
        val message = envelope.getAsJsonObject("message")
        val type = message["type"]?.asString ?: return null
        if (type !in allowedMessageTypes) return null
        // A missing or non-object payload becomes an empty object, so types that require keys then
        // fail their checks.
        val payload = message["payload"]?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
        // Both page strings passed trustedPage, so they can differ only in query or fragment. Such
        // a mismatch is accepted only for a navigationResult that answers the pending navigation
        // id.
        val pendingReply = type == "navigationResult" && pendingNavigationId != null &&
            payload["requestId"]?.asString == pendingNavigationId
        if (envelopePage != page && !pendingReply) return null
        val requestId = message["id"]?.asString
        if (requestId != null && !requestId.matches(Regex("[A-Za-z0-9_-]{1,120}"))) return null
        // These types expect a reply, so they need an id.
        if (type in setOf("getLastUsedStudyTool", "getAIConsent", "allowAIConsent") && requestId == null) return null
        if (type in setOf("getLastUsedStudyTool", "setLastUsedStudyTool")) {
            val epId = payload["id"]?.asString ?: return null
            if (!epId.matches(Regex("[A-Za-z0-9_-]{1,100}"))) return null
        }
        if (type == "setLastUsedStudyTool") {
            val tool = payload["tool"]?.asString
            if (tool !in setOf("quiz", "flashcard", "study-guide")) return null
        }
        if (type in setOf("getStudyToolAccess", "requestStudyToolAccess")) {
            if (requestId == null) return null
            val epId = payload["epId"]?.asString ?: return null
            if (!epId.matches(Regex("[A-Za-z0-9_-]{1,100}"))) return null
            val outline = payload["outlineId"]?.asString ?: return null
            if (!outline.matches(Regex("[A-Za-z0-9_-]{1,100}"))) return null
            if (payload["tool"]?.asString !in setOf("flashCard", "quiz", "studyGuide")) return null
            listOf("topicGroupId", "topicId").forEach { key ->
                val value = payload[key]?.asString ?: return null
                // Gson's asString also accepts JSON numbers, so 42 passes as "42", while "-1" or
                // 16 digits fail.
                if (!value.matches(Regex("[0-9]{1,15}"))) return null
            }
            val packageId = payload["packageId"]
            // packageId may be absent or JSON null, and otherwise must be 1–15 digits.
            if (packageId != null && !packageId.isJsonNull && !packageId.asString.matches(Regex("[0-9]{1,15}"))) return null
            val flag = payload["isExamPackage"]
            if (flag != null && (!flag.isJsonPrimitive || !flag.asJsonPrimitive.isBoolean)) return null
        }
        if (type == "sheetState") {
            // asJsonPrimitive throws on an object or array, and runCatching turns that into null.
            val scroll = payload["scrollTop"]?.asJsonPrimitive
            val keyboard = payload["keyboardVisible"]?.asJsonPrimitive
            val busy = payload["busy"]?.asJsonPrimitive
            if (scroll?.isNumber != true || keyboard?.isBoolean != true || busy?.isBoolean != true) return null
        }
        if (type == "sheetState" && payload.has("awaitingDecision")) {
            if (payload["awaitingDecision"]?.asJsonPrimitive?.isBoolean != true) return null
        }
        if (type == "navigationResult") {
            val navRequestId = payload["requestId"]?.asString ?: return null
            if (!navRequestId.matches(Regex("[A-Za-z0-9_-]{1,120}"))) return null
            if (payload["close"]?.asJsonPrimitive?.isBoolean != true) return null
        }
        if (type == "setSystemBars") {
            listOf("top", "bottom").forEach { key ->
                if (payload[key]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }?.asString?.matches(Regex("#[0-9a-fA-F]{6}")) != true) return null
            }
        }
        val action = payload["action"]?.asString
        // The action is optional here, but if present it must be one of the listed values.
        if (type == "requestMockExamAccess" && action != null && action !in setOf("start_exam","continue","review","practice_weak_topics")) return null
        if (type == "requestMockExamPreviewAccess" && action != null && action !in setOf("view-more","share","print")) return null
        // Sharing and printing need both html and title to be non-blank.
        if ((type == "shareMockExam" || type == "printMockExam") && (payload["html"]?.asString.isNullOrBlank() || payload["title"]?.asString.isNullOrBlank())) return null
        Action(type, payload, page, requestId)
    }.getOrNull()

    /**
     * The envelope page must equal page exactly, with no navigation exception. Only the message
     * shape is checked: a primitive type and requestId, a type of request or cancelRequest, an
     * optional primitive operation and an optional object payload.
     */
    fun requestMessage(raw: String, nonce: String, page: String): JsonObject? = runCatching {
        if (raw.length > 2_000_000 || !trustedPage(page)) return null
        val env = JsonParser.parseString(raw).asJsonObject
        if (env["nonce"]?.asString != nonce || env["page"]?.asString != page) return null
        val message = env.getAsJsonObject("message") ?: return null
        if (message["type"]?.takeIf { it.isJsonPrimitive } == null || message["requestId"]?.takeIf { it.isJsonPrimitive } == null) return null
        if (message["type"].asString !in setOf("request", "cancelRequest")) return null
        if (message.has("operation") && message["operation"]?.takeIf { it.isJsonPrimitive } == null) return null
        if (message.has("payload") && message["payload"]?.takeIf { it.isJsonObject } == null) return null
        message
    }.getOrNull()

    // Bootstrap script injected into the exam prep page: exposes the host environment
    // (without request headers) and routes page messages to the native transports.
    fun script(environment: JsonObject, nonce: String): String {
        // Removing keys from a deep copy leaves the caller's environment unchanged.
        val host = environment.deepCopy()
        host.remove("solvingHeaders")
        host.remove("courseHeaders")
        // Tells the page the request protocol version, that cancelling is supported and which four
        // operations exist.
        val requests = JsonObject()
        requests.addProperty("version", 1)
        requests.addProperty("cancel", true)
        requests.add(
            "operations",
            Gson().toJsonTree(listOf("selectMaterials", "uploadMaterial", "releaseMaterials", "selectSolutionHistory")),
        )
        // Gson serialises each string as a quoted, escaped JavaScript string literal for
        // embedding.
        val url = Gson().toJson(URL)
        val hostNonce = Gson().toJson(nonce)
        val requestNonce = Gson().toJson(nonce)
        // The script runs only in the top frame at the exact URL, ignoring query and fragment.
        // Each handler stamps its envelope with the nonce and location.href, which parse and
        // requestMessage then compare. ExamPrepH5Bridge takes a JSON string, parses it and routes
        // it through the host handler.
        return """
        if (window.top === window && location.origin + location.pathname === $url) {
          window.__FENNEVAN_EP_HOST__ = $host;
          window.__FENNEVAN_EP_REQUESTS__ = $requests;
          window.webkit = window.webkit || {};
          window.webkit.messageHandlers = window.webkit.messageHandlers || {};
          window.webkit.messageHandlers.FennevanEPHost = {postMessage: function(message) {
            FennevanEPTransport.postMessage(JSON.stringify({nonce:$hostNonce, page:location.href, message:message}));
          }};
          window.webkit.messageHandlers.FennevanEPRequests = {postMessage: function(message) {
            FennevanEPRequestTransport.postMessage(JSON.stringify({nonce:$requestNonce, page:location.href, message:message}));
          }};
          window.ExamPrepH5Bridge = {postMessage: function(raw) {
            window.webkit.messageHandlers.FennevanEPHost.postMessage(JSON.parse(raw));
          }};
        }
    """.trimIndent()
    }

    /**
     * checkNotNull throws IllegalStateException when id is null. For id "r1" the output is
     * window.__nativeBridgeResolvers?.FennevanEPHost?.({"id":"r1","result":{"allowed":true}}); and
     * optional chaining makes it do nothing if no resolver is registered.
     */
    fun studyResult(action: Action, allowed: Boolean): String {
        val response = JsonObject()
        response.addProperty("id", checkNotNull(action.id))
        response.add("result", JsonObject().apply { addProperty("allowed", allowed) })
        return "window.__nativeBridgeResolvers?.FennevanEPHost?.($response);"
    }

}
