/*
 * Turns a caller-supplied request description into a checked OkHttp request, then runs it on the
 * IO dispatcher and returns code, headers and body. request() checks the URL, method, sizes and
 * headers, and tags the request with the identity, which execute() later reads to recheck the
 * session before, during and after the call. A watcher child coroutine ties cancellation of the
 * caller to cancelling the HTTP call. Streaming responses are passed chunk by chunk to the
 * progress callback; other responses are buffered whole.
 */
package com.jalvofen.web.enhance.business

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class BusinessHttpTransport(private val httpClient: OkHttpClient) {
  companion object {
    // Headers the caller may not set; they are silently skipped.
    private fun protectedHeader(name: String): Boolean {
      // The check ignores case, so "X-Fennevan-Trace" matches the prefix and is skipped.
      val key = name.lowercase(Locale.ROOT)
      return key in setOf(
        "authorization",
        "cookie",
        "host",
        "connection",
        "content-length",
        "transfer-encoding",
        "accept-encoding",
        "proxy-authorization",
        "deviceid",
        "adid",
        "packagename",
        "timestamp",
        "sign",
        "system",
        "appversion",
        "fennevan-platform",
        "accept-language",
      ) || key.startsWith("x-fennevan-") || key.startsWith("fennevan-note-")
    }
  }

  private fun ensureSessionValid(request: Request) {
    // Passes only when the tagged identity's current check yields true; a missing tag, a null
    // check or false all throw.
    request.tag(BusinessHttpIdentity::class.java)?.current?.invoke()?.let { if (it) return }
    throw IOException("SESSION_EXPIRED")
  }

  suspend fun execute(
    request: Request,
    stream: Boolean = false,
    progress: suspend (BusinessHttpResponse) -> Unit = {},
  ) = coroutineScope {
    val governor = httpClient.newCall(request).apply {
      // The timeout spans the whole call, including reading the body, so streams get 600 seconds.
      timeout().timeout(if (stream) 600L else 60L, TimeUnit.SECONDS)
    }
    // Cancels the HTTP call as soon as the surrounding coroutine is cancelled.
    val watcher = launch(
      start = CoroutineStart.UNDISPATCHED,
      context = Dispatchers.Unconfined,
    ) {
      try {
        // Unconfined and undispatched, so this suspends at once and cancels the call the moment
        // the scope is cancelled.
        awaitCancellation()
      } catch (error: Throwable) {
        governor.cancel()
        throw error
      }
    }
    try {
      withContext(Dispatchers.IO) {
        ensureSessionValid(request)
        FirebasePerfOkHttpClient.execute(governor).use { response ->
          ensureSessionValid(request)
          val headers = linkedMapOf<String, String>()
          response.headers.toMultimap().forEach { (name, values) ->
            if (!name.equals("Set-Cookie", true)) headers[name] = values.joinToString(", ")
          }
          var envelope = BusinessHttpResponse(response.code, headers, "")
          // A server sending an event stream is streamed even when stream is false.
          val streaming = stream || response.header("Content-Type").orEmpty().contains("text/event-stream")
          if (streaming) progress(envelope)
          val buffer = StringBuilder()
          var total = 0
          val reader = response.body?.charStream()
          val chunk = CharArray(8192)
          while (true) {
            if (reader == null) break
            ensureActive()
            ensureSessionValid(request)
            val count = reader.read(chunk)
            if (count < 0) break
            total += count
            // Counts chars, not bytes, and throws IllegalArgumentException, which the IOException
            // handler below does not catch.
            require(total <= 20_000_000) { "RESPONSE_TOO_LARGE" }
            val text = String(chunk, 0, count)
            if (streaming) {
              envelope = envelope.copy(body = text)
              progress(envelope)
            } else {
              buffer.append(text)
            }
          }
          // In streaming mode the buffer stays empty, so the returned body is "" and the chunks
          // reach only progress.
          envelope.copy(body = buffer.toString())
        }
      }
    } catch (error: IOException) {
      // If the scope was cancelled, the IOException from the cancelled call is replaced by the
      // CancellationException.
      coroutineContext.ensureActive()
      throw error
    } finally {
      // coroutineScope waits for its children, so without this the watcher would keep execute from
      // ever returning.
      watcher.cancel()
      governor.cancel()
    }
  }

  fun request(input: BusinessHttpRequest, identity: BusinessHttpIdentity): Request {
    val url = input.url.toHttpUrl()
    require(url.isHttps && url.username.isEmpty() && url.password.isEmpty() && url.fragment == null)
    require(input.url.length <= 8192 && input.headers.size <= 64)
    // Measured in UTF-8 bytes: 600,000 "é" characters make 1,200,000 bytes and fail.
    require((input.body?.toByteArray()?.size ?: 0) <= 1_048_576)
    require(input.method in setOf("GET", "HEAD", "POST", "PUT", "PATCH", "DELETE", "OPTIONS"))
    val builder = Request.Builder().url(url).tag(BusinessHttpIdentity::class.java, identity)
    input.headers.forEach { (name, value) ->
      require(name.length <= 128 && value.length <= 8192)
      // A repeated name replaces the earlier value.
      if (!protectedHeader(name)) builder.header(name, value)
    }
    val body = if (input.method in setOf("GET", "HEAD")) null else
      (input.body ?: "").toRequestBody((builder.build().header("Content-Type") ?: "application/json; charset=utf-8").toMediaType())
    return builder.method(input.method, body).build()
  }

}
