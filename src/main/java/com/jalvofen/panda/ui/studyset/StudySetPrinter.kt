/*
 * Prints a study set through the Android print framework. When no HTML is given, it prints the
 * WebView passed in. Otherwise it fetches remote images on the IO dispatcher and inlines them as
 * base64 data URIs. It then loads the result into a hidden print-purpose WebPageContainer. That
 * container serves the document from memory and refuses every request the print policy does not
 * allow. Once the page finishes loading with no refused request, it hands a wrapping
 * PrintDocumentAdapter to PrintManager. close() undoes whatever stage is running: the timeout, the
 * job, the HTTP calls and the container.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.util.Base64
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.network.DoHDnsProvider
import com.jalvofen.web.engine.WebEngine
import com.jalvofen.web.engine.WebEngineClient
import com.jalvofen.web.engine.WebEngineSettings
import com.jalvofen.web.page.WebPageContainer
import com.jalvofen.web.page.WebPageExtension
import com.jalvofen.web.page.WebPagePurpose
import com.jalvofen.web.page.WebPageState
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

class StudySetPrinter(private val activity: ComponentActivity) {

    private val handler: Handler = Handler(Looper.getMainLooper())

    private var timeoutTask: Runnable? = null
    /**
     * Redirects are off, so any 3xx response fails the isSuccessful check in inlineImages. Each
     * call is capped at 15 seconds. The DNS from DoHDnsProvider is used only when it is non-null.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder().followRedirects(false).followSslRedirects(false)
        .callTimeout(15, TimeUnit.SECONDS).apply { DoHDnsProvider.dns?.let { dns(it) } }.build()
    /**
     * This is a concurrent set because inlineImages adds calls on an IO thread while close()
     * cancels them from the main thread.
     */
    private val activeCalls: ConcurrentHashMap.KeySetView<Call, Boolean> = ConcurrentHashMap.newKeySet()

    /**
     * A non-null container, or an active printJob, marks the printer as busy.
     */
    private var container: WebPageContainer? = null
    private var printJob: Job? = null

    fun print(html: String?, title: String, current: WebView, canPresent: () -> Boolean, onPrepared: () -> Unit, completed: (Boolean) -> Unit) {
        // A second request while one is in progress is rejected at once with completed(false). It
        // never waits for the first one.
        if (container != null || printJob?.isActive == true) return logStage("busy").also { completed(false) }
        if (!canPresent()) return completed(false)
        val manager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
        // With no HTML there is nothing to prepare, so the current WebView is printed directly.
        // Success means only that manager.print did not throw.
        if (html == null) {
            onPrepared()
            return completed(runCatching { manager.print(title, current.createPrintDocumentAdapter(title), PrintAttributes.Builder().build()) }.isSuccess)
        }
        logStage("prepare")
        // The job runs in lifecycleScope, so it is cancelled with the activity as well as by
        // close().
        printJob = activity.lifecycleScope.launch {
            try {
                val ready = withContext(Dispatchers.IO) { inlineImages(html) }
                ensureActive()
                // The activity or caller may have gone away during the download, so presentation
                // is checked again before any WebView is created.
                if (activity.isFinishing || activity.isDestroyed || !canPresent()) return@launch completed(false)
                showDocument(ready, title, manager, canPresent, onPrepared, completed)
            } catch (cause: CancellationException) {
                throw cause
            } catch (_: Exception) {
                logStage("prepare_failed")
                completed(false)
            }
        }
    }

    /**
     * This can be called from the timeout, from a failure path or from the adapter's onFinish.
     * Every step tolerates running a second time.
     */
    fun close() {
        timeoutTask?.let(handler::removeCallbacks)
        timeoutTask = null

        printJob?.cancel()
        // Cancelling the calls makes any blocked execute on the IO thread throw, so inlineImages
        // stops quickly.
        for (call in activeCalls) {
            call.cancel()
        }
        activeCalls.clear()

        container?.dispose()
        container = null
    }

    private fun showDocument(
        html: String,
        title: String,
        manager: PrintManager,
        canPresent: () -> Boolean,
        onPrepared: () -> Unit,
        completed: (Boolean) -> Unit
    ) {
        // loaded lets only one of three paths call completed: the timeout, onPageFinished or the
        // FAILED state. They all run on the main thread.
        var loaded = false
        // presented becomes true once any resource is refused or fails to load. It is atomic
        // because WebView calls shouldInterceptRequest on a background thread.
        val presented = AtomicBoolean(false)
        val task = Runnable { if (!loaded) { loaded = true; logStage("load_timeout"); close(); completed(false) } }
        timeoutTask = task
        // If the page has not finished within 15,000 ms, the task tears everything down and
        // reports false.
        handler.postDelayed(task, 15_000)
        logStage("load")
        val listener = object : WebEngineClient {
            override fun onPageFinished(view: WebEngine, url: String?) {
                if (loaded) return
                // A callback from an engine other than the current container's is stale and is
                // ignored.
                if (container?.engine !== view || activity.isFinishing) return
                loaded = true
                handler.removeCallbacks(task)
                timeoutTask = null
                logStage("loaded")
                // The page prints only if no request was refused or errored and the caller still
                // allows it.
                if (!presented.get() && canPresent()) {
                    val webView = checkNotNull(view.androidWebView)
                    val delegate = webView.createPrintDocumentAdapter(title)
                    // Tears the print container down once the print flow is finished.
                    val adapter = object : PrintDocumentAdapter() {
                        override fun onStart() = delegate.onStart()

                        override fun onLayout(
                            oldAttributes: PrintAttributes?,
                            newAttributes: PrintAttributes?,
                            cancellationSignal: CancellationSignal?,
                            callback: PrintDocumentAdapter.LayoutResultCallback?,
                            extras: Bundle?
                        ) = delegate.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras)

                        override fun onWrite(
                            pages: Array<out PageRange>?,
                            destination: ParcelFileDescriptor?,
                            cancellationSignal: CancellationSignal?,
                            callback: PrintDocumentAdapter.WriteResultCallback?
                        ) = delegate.onWrite(pages, destination, cancellationSignal, callback)

                        // The print UI calls onFinish after the user prints or cancels. Disposing
                        // the container earlier would destroy the WebView the delegate renders
                        // from.
                        override fun onFinish() {
                            delegate.onFinish()
                            this@StudySetPrinter.close()
                        }
                    }
                    // onPrepared runs just before the print UI opens, matching the direct-print
                    // path.
                    onPrepared()
                    val success = runCatching { manager.print(title, adapter, PrintAttributes.Builder().build()) }.isSuccess
                    // If print throws, the adapter's onFinish never runs, so the container is
                    // released here instead.
                    if (!success) this@StudySetPrinter.close()
                    logStage(if (success) "preview_started" else "preview_failed")
                    completed(success)
                    return
                }
                // When this branch is reached, a refused or failed resource, or the caller
                // refusing presentation, means nothing is printed.
                this@StudySetPrinter.close()
                completed(false)
            }

            // An error only marks the document as not printable. Completion is still decided in
            // onPageFinished or by the timeout.
            override fun onReceivedError(view: WebEngine, request: WebResourceRequest, errorCode: Int, description: CharSequence) {
                logStage("load_error", errorCode)
                presented.set(true)
            }

            override fun shouldInterceptRequest(view: WebEngine, request: WebResourceRequest): WebResourceResponse? {
                val url = request.url.toString()
                // The main document is never fetched. Its HTML, with images already inlined, is
                // returned from memory.
                if (StudySetPrintPolicy.localDocument(request.method, request.isForMainFrame, url)) {
                    logStage("local_document")
                    return WebResourceResponse("text/html", "UTF-8", ByteArrayInputStream(html.toByteArray(Charsets.UTF_8)))
                }
                // Returning null lets the WebView load an allowed raster image itself.
                if (request.method == "GET" && !request.isForMainFrame && StudySetPrintPolicy.inlineRaster(url)) {
                    logStage("inline_image")
                    return null
                }
                // An allowed icon request gets an empty body, so it does not count as a refused
                // request.
                if (request.method == "GET" && !request.isForMainFrame && StudySetPrintPolicy.optionalIcon(url)) {
                    logStage("optional_icon")
                    return WebResourceResponse("image/x-icon", null, ByteArrayInputStream(ByteArray(0)))
                }
                // If the font asset cannot be opened, runCatching returns null and the request
                // falls through to be denied as font_missing.
                val asset = StudySetPrintPolicy.fontAsset(url)
                if (request.method == "GET" && asset != null) {
                    runCatching {
                        val mime = if (asset.endsWith(".woff2")) "font/woff2" else "font/ttf"
                        WebResourceResponse(mime, null, activity.assets.open(asset))
                    }.getOrNull()?.let { return it }
                }
                // Anything not explicitly allowed is blocked and keeps the page from being printed.
                logStage(
                    when {
                        asset != null -> "font_missing"
                        request.isForMainFrame -> "denied_main"
                        request.url.scheme == "data" -> "denied_data"
                        request.url.host == "appassets.androidplatform.net" -> "denied_asset"
                        request.url.scheme == "https" -> "denied_https"
                        else -> "denied_other"
                    }
                )
                // A single denied request, even for a subresource, cancels printing when the page
                // finishes.
                presented.set(true)
                return WebResourceResponse(
                    "text/plain", "UTF-8", 403, "Forbidden", emptyMap(),
                    ByteArrayInputStream("".toByteArray(Charsets.UTF_8))
                )
            }

            // Returning true blocks every navigation, so the loaded document cannot be replaced.
            override fun shouldOverrideUrlLoading(view: WebEngine, request: WebResourceRequest): Boolean = true
        }
        val printContainer = WebPageContainer(
            context = activity,
            owner = activity,
            purpose = WebPagePurpose.PRINT,
            extensions = { StudySetPrintHost(listener, this) },
            stateChanged = { state ->
                if (state == WebPageState.FAILED) {
                    // If the page had already finished, completed was already called, so only the
                    // teardown runs here.
                    val finished = loaded
                    loaded = true
                    logStage("container_failed")
                    close()
                    if (!finished) completed(false)
                }
            }
        )
        container = printContainer
        // Starting the container begins the load that the listener and the timeout now watch.
        printContainer.start()
    }

    /**
     * This rewrites the src of one img tag whose source was fetched. For example, src='a.png'
     * becomes src="data:image/png;base64,…" when "a.png" is a key in the map. Data URIs and
     * unknown sources are left as they are.
     */
    private fun replaceImageSources(regex: Regex, map: Map<String, String>, tag: MatchResult): CharSequence =
        regex.replace(tag.value) {
            val source = map[it.groupValues[2]]
            if (source == null) it.value else "src=\"$source\""
        }

    /**
     * The regex-based scan runs in two passes. It first collects and validates every source, then
     * rewrites the tags. Any violated limit throws, which fails the whole print.
     */
    private suspend fun inlineImages(html: String): String {
        val imageTag = Regex("<img\\b[^>]*>", RegexOption.IGNORE_CASE)
        val srcRegex = Regex("\\bsrc\\s*=\\s*([\"'])(.*?)\\1", RegexOption.IGNORE_CASE)
        val images = mutableMapOf<String, String>()
        var totalBytes = 0
        var count = 0
        for (tag in imageTag.findAll(html)) {
            currentCoroutineContext().ensureActive()
            // An img tag without a src is skipped and does not count toward the limit of 32.
            val source = srcRegex.find(tag.value)?.groupValues?.get(2) ?: continue
            // Every img with a src counts, including data URIs and repeated sources. The 33rd one
            // throws.
            require(++count <= 32)
            if (source.startsWith("data:image/")) {
                require(Regex("data:image/(png|jpeg|webp|gif);base64,[A-Za-z0-9+/=\\r\\n]+").matches(source))
                require(source.length <= 6_990_634)
                // Embedded data URIs are decoded only to enforce the size limits and to check that
                // they are images. They are left in the HTML unchanged.
                val raw = Base64.decode(source.substringAfter(','), Base64.DEFAULT)
                totalBytes += raw.size
                // Each image may be at most 5,242,880 bytes. Together, all images may be at most
                // 20,971,520 bytes. Four images of 5,242,880 bytes exactly reach the total, so one
                // more byte fails.
                require(raw.size <= 5_242_880 && totalBytes <= MAX_INLINE_IMAGE_BYTES)
                validateImage(raw)
                continue
            }
            // A repeated source is fetched once and reused, because the map is keyed by the raw
            // attribute text.
            if (source in images) continue
            require(images.size < 32)
            // The attribute text is unescaped before fetching, so "&amp;" in the HTML becomes "&"
            // in the URL.
            val url = HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
            require(StudySetPrintPolicy.remoteImage(url))
            val call = httpClient.newCall(Request.Builder().url(url).build())
            activeCalls.add(call)
            try {
                // This is a blocking call on the IO thread. It is tracked in activeCalls so
                // close() can abort it.
                FirebasePerfOkHttpClient.execute(call).use { response ->
                    check(response.isSuccessful)
                    val body = checkNotNull(response.body)
                    // Parameters are stripped and the type is lowercased, so "Image/PNG; q=1" is
                    // compared as "image/png".
                    val mime = response.header("Content-Type").orEmpty().substringBefore(';').lowercase(Locale.ROOT)
                    require(mime in StudySetPrintPolicy.imageTypes)
                    // A declared length is checked up front. An unknown length is reported as -1
                    // and passes, which is why the read loop also counts bytes.
                    require(body.contentLength() <= 5_242_880L)
                    val raw = ByteArrayOutputStream()
                    body.byteStream().use { input ->
                        val buffer = ByteArray(32 * 1024)
                        // Reading in 32 KiB chunks lets the size limits and cancellation take
                        // effect before a large body is fully buffered.
                        while (true) {
                            currentCoroutineContext().ensureActive()
                            val read = input.read(buffer)
                            if (read < 0) break
                            totalBytes += read
                            require(raw.size() + read <= 5_242_880 && totalBytes <= MAX_INLINE_IMAGE_BYTES)
                            raw.write(buffer, 0, read)
                        }
                    }
                    val bytes = raw.toByteArray()
                    validateImage(bytes)
                    // The data URI uses the MIME type from the response header and unwrapped
                    // base64.
                    images[source] = "data:$mime;base64,${Base64.encodeToString(bytes, Base64.NO_WRAP)}"
                }
            } finally {
                activeCalls.remove(call)
            }
        }
        // Only img tags are rewritten, so src attributes on other elements are left alone.
        return imageTag.replace(html) { tag -> replaceImageSources(srcRegex, images, tag) }
    }

    private inner class StudySetPrintHost(override val client: WebEngineClient, private val printer: StudySetPrinter) : WebPageExtension {
        /** Loads the print document, which the client answers from memory. */
        override fun mount(ready: () -> Unit): Boolean {
            ready()
            return printer.container?.load(StudySetPrintPolicy.DOCUMENT_URL) == true
        }

        override fun close() = Unit
    }

    /**
     * Every stage is logged under one tag as "stage=<name> code=<n>". The code defaults to 0 when
     * there is no error code.
     */
    private fun logStage(stage: String, code: Int = 0) {
        LogUtils.debugInfo("StudySetPrint", "stage=$stage code=$code")
    }

    // Rejects data that does not decode to an image of sane dimensions.
    private fun validateImage(bytes: ByteArray) {
        // Only the header is decoded to read the dimensions, so no full bitmap is allocated.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        // Data that does not decode leaves the dimensions at or below 0 and is rejected. The pixel
        // cap allows 4000 × 4000 (16,000,000) but rejects 4001 × 4000.
        require(bounds.outWidth > 0 && bounds.outHeight > 0 && bounds.outWidth.toLong() * bounds.outHeight <= 16_000_000L)
    }

    companion object {
        /**
         * This caps the total raw bytes of all images in one document: embedded data URIs plus
         * downloaded bodies.
         */
        private const val MAX_INLINE_IMAGE_BYTES = 20 * 1024 * 1024
    }
}
