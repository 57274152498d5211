/*
 * Builds the JavaScript text and JSON envelopes exchanged with a web page through a native bridge
 * object. buildShim fills a script template with the handler list and bridge name, parseMessage
 * reads text coming from the page, and the envelope builders shape replies keyed by requestId (or
 * id for legacy). resolverCall and functionCall wrap a JSON payload in a guarded JavaScript call
 * string. Every name spliced into script text must first pass isValidIdentifier, and all JSON goes
 * through one shared Gson that writes nulls.
 */
package com.jalvofen.panda.app.web

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject

object WebkitBridgeScripts {
  /**
   * buildShim writes this into the template as a quoted JSON string, in place of
   * __NATIVE_OBJECT__.
   */
  const val NATIVE_OBJECT_NAME: String = "FennevanWebkitBridge"

  /**
   * Matches 1 to 64 characters: a letter, underscore or dollar sign first, then letters, digits,
   * underscores or dollar signs, so "onReady" passes while "a.b" and "1x" fail.
   */
  private val identifierPattern = Regex("^[A-Za-z_\$][A-Za-z0-9_\$]{0,63}\$")
  /**
   * serializeNulls makes Gson write members holding JsonNull when these objects become text, so
   * keys such as data and error appear as null instead of being dropped.
   */
  private val gson = GsonBuilder().serializeNulls().create()

  /**
   * Fails on an empty list, any invalid name, or a template missing either placeholder. Duplicates
   * are dropped with first order kept. Both values go in as JSON literals, e.g. ["a","b"] and
   * "FennevanWebkitBridge" with its quotes.
   */
  fun buildShim(template: String, handlerNames: Collection<String>): String {
    require(handlerNames.isNotEmpty()) { "handlerNames must not be empty" }
    // All bad names are collected, so the error message lists every one and not just the first.
    val invalidHandlerNames = handlerNames.filterNot { isValidIdentifier(it) }
    require(invalidHandlerNames.isEmpty()) { "invalid handler names: $invalidHandlerNames" }
    require(template.contains("__HANDLER_NAMES__") && template.contains("__NATIVE_OBJECT__")) {
      "shim template is missing placeholders"
    }
    return template
      .replace("__HANDLER_NAMES__", gson.toJson(handlerNames.distinct()))
      .replace("__NATIVE_OBJECT__", gson.toJson(NATIVE_OBJECT_NAME))
  }

  fun parseMessage(json: String): JsonElement? {
    return try {
      // A parse exception gives null, while a null from Gson without an exception becomes
      // JsonNull, so a null result from this method means only that parsing failed.
      gson.fromJson(json, JsonElement::class.java) ?: JsonNull.INSTANCE
    } catch (e: Exception) {
      null
    }
  }

  fun success(requestId: String, data: JsonElement?): JsonObject {
    return JsonObject().apply {
      addProperty("requestId", requestId)
      addProperty("success", true)
      // A null data argument is stored as JsonNull, so the data key is always present.
      add("data", data ?: JsonNull.INSTANCE)
      add("error", JsonNull.INSTANCE)
    }
  }

  /**
   * Unlike success and streamDone, this object has no error key.
   */
  fun streamChunk(requestId: String, data: JsonElement): JsonObject {
    return JsonObject().apply {
      addProperty("requestId", requestId)
      addProperty("success", true)
      addProperty("stream", true)
      addProperty("done", false)
      add("data", data)
    }
  }

  fun streamDone(requestId: String): JsonObject {
    return JsonObject().apply {
      addProperty("requestId", requestId)
      addProperty("success", true)
      addProperty("stream", true)
      addProperty("done", true)
      add("data", JsonNull.INSTANCE)
      add("error", JsonNull.INSTANCE)
    }
  }

  fun failure(requestId: String, code: String, message: String): JsonObject {
    return JsonObject().apply {
      addProperty("requestId", requestId)
      addProperty("success", false)
      add("data", JsonNull.INSTANCE)
      add("error", JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
      })
    }
  }

  fun resolverCall(handlerName: String, payload: JsonElement): String {
    // For "onResult" with payload {"a":1} this yields window.__nativeBridgeResolvers &&
    // window.__nativeBridgeResolvers.onResult && window.__nativeBridgeResolvers.onResult({"a":1});
    // and the && chain stops early if the resolver map or handler is absent.
    require(isValidIdentifier(handlerName)) { "invalid handler name: $handlerName" }
    return "window.__nativeBridgeResolvers && window.__nativeBridgeResolvers.$handlerName && " +
      "window.__nativeBridgeResolvers.$handlerName(${gson.toJson(payload)});"
  }

  fun functionCall(functionName: String, vararg args: JsonElement): String {
    // With args 1 and "x" this yields typeof window.f === 'function' && window.f(1,"x"); and with
    // no args the call is window.f().
    require(isValidIdentifier(functionName)) { "invalid function name: $functionName" }
    return "typeof window.$functionName === 'function' && " +
      "window.$functionName(${args.joinToString(",") { toJsonText(it) }});"
  }

  fun legacy(id: String, result: JsonElement?, error: String?): JsonObject {
    return JsonObject().apply {
      addProperty("id", id)
      // A non-null error takes precedence: the object then has only id and error, with no result
      // key.
      if (error != null) addProperty("error", error) else add("result", result ?: JsonNull.INSTANCE)
    }
  }

  fun isValidIdentifier(name: String): Boolean = identifierPattern.matches(name)

  private fun toJsonText(element: JsonElement): CharSequence = gson.toJson(element)
}
