/*
 * Turns one JSON message from an H5 page into the reply objects to send back, built with
 * WebkitBridgeScripts helpers. handle routes by field: a string requestId goes to
 * dispatchOperation, a string id gets a single legacy reply, and anything else goes to onAction
 * with no reply. The class keeps no state besides the onAction callback.
 */
package com.jalvofen.panda.dokit

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.jalvofen.panda.app.web.WebkitBridgeScripts

/**
 * Demo 用的极简 Bridge 处理器（与 [com.jalvofen.panda.app.web.WebkitBridgeScripts] 配套）。
 */
class BridgeDemoHandler(
  private val onAction: (action: String, payload: JsonElement?) -> Unit = { _, _ -> }
) {

  /**
   * 处理一条来自 H5 的 envelope，返回要回发给 H5 的 [JsonObject] 列表。
   *
   * - 新 envelope (`requestId`) → [WebkitBridgeScripts.success] / [WebkitBridgeScripts.failure] /
   *   [WebkitBridgeScripts.streamChunk] / [WebkitBridgeScripts.streamDone]
   * - 旧 fire-and-forget (`id`) → [WebkitBridgeScripts.legacy]
   * - 无 id 也无 requestId → 原样交给 [onAction] 处理
   */
  fun handle(message: JsonElement): List<JsonObject> {
    // Arrays, primitives and JsonNull produce no replies and never reach onAction.
    val obj = (message as? JsonObject) ?: return emptyList()
    // A missing or non-string type becomes an empty string, both as the topic and as the onAction
    // action.
    val type = obj.readString("type") ?: ""
    val payloadElement = obj.get("payload")
    // requestId is checked before id, so a message carrying both is handled as a new-style
    // request.
    val requestId = obj.readString("requestId")
    if (requestId != null) {
      return dispatchOperation(requestId, obj.readString("operation"), payloadElement)
    }
    val legacyId = obj.readString("id")
    if (legacyId != null) {
      return listOf(
        WebkitBridgeScripts.legacy(
          id = legacyId,
          result = buildEnvelope(topic = type, data = payloadElement),
          error = null
        )
      )
    }
    onAction(type, payloadElement)
    return emptyList()
  }

  // A null or unknown operation falls to the failure branch, so a missing operation yields
  // "unsupported operation: null".
  private fun dispatchOperation(
    requestId: String,
    operation: String?,
    payload: JsonElement?
  ): List<JsonObject> = when (operation) {
    "echo" -> listOf(
      WebkitBridgeScripts.success(
        requestId = requestId,
        data = buildEnvelope(topic = "echo", data = payload)
      )
    )
    "stream" -> {
      // A non-object payload, a missing count or a non-numeric count all give 0.
      val count = payload?.takeIf { it.isJsonObject }?.asJsonObject?.get("count")
        ?.let { if (it.isJsonPrimitive && it.asJsonPrimitive.isNumber) it.asInt else 0 }
        ?: 0
      // For example, count 50 sends 20 chunks, and count -3 sends none.
      val n = count.coerceIn(0, 20) // demo: 最多 20 条
      val chunks = (1..n).map { i ->
        WebkitBridgeScripts.streamChunk(requestId, JsonPrimitive("chunk-$i"))
      }
      // Replies go out as chunk-1 through chunk-n, with streamDone always last.
      chunks + WebkitBridgeScripts.streamDone(requestId)
    }
    else -> listOf(
      WebkitBridgeScripts.failure(
        requestId = requestId,
        code = "UNSUPPORTED_OPERATION",
        message = "unsupported operation: ${operation}"
      )
    )
  }

  private fun buildEnvelope(topic: String, data: JsonElement?): JsonObject {
    return JsonObject().apply {
      addProperty("platform", "android")
      addProperty("type", topic)
      // Gson stores a null payload as JsonNull, so the payload key is always present.
      add("payload", data)
    }
  }

  private fun JsonObject.readString(key: String): String? {
    // Numeric or boolean values read as null, so a numeric requestId or id is treated as absent.
    val elem = get(key) ?: return null
    return if (elem.isJsonPrimitive && elem.asJsonPrimitive.isString) elem.asString else null
  }

  companion object {
    const val HANDLER_NAME = "BridgeDemo"
  }
}
