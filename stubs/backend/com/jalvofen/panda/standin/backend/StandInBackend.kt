/*
 * Stand-in for the app's own servers (the API, the purchase-info server and the flashcards
 * server) and the CloudX ad SDK's servers, for tests and local runs only. It listens on the
 * loopback interface, one port per server, keeps its state in memory and answers in the shapes
 * the app's code parses.
 */
package com.jalvofen.panda.standin.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketAddress
import java.net.URI
import java.security.KeyStore
import java.net.URLDecoder
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * The stand-in. [apiUrl] stands for AppUrlConfig.BASE_API_URL, [purchaseUrl] for
 * PURCHASE_INFO_API_URL, [flashcardsUrl] for FLASHCARDS_API_URL and [cloudxUrl] for the CloudX
 * SDK's init server (see CloudXRoutes); the app tells its servers
 * apart by origin, so each gets its own port. Every port answers every path. The flashcards server
 * speaks HTTPS, as the app's web bridge and study-set uploads accept no other scheme; its upload
 * URLs name [UPLOAD_HOST], which [useForApp] routes through a tunnel to that server.
 */
class StandInBackend private constructor() {

    /** Which of the app's servers a port stands for. */
    enum class Role { API, PURCHASE, FLASHCARDS, CLOUDX }

    /**
     * One state for every stand-in started in this class loader: the app reads its server
     * addresses once, so a stand-in started later for another test still sees what the app sent
     * to the first.
     */
    internal val state: StandInState get() = sharedState
    private val executor = Executors.newCachedThreadPool { Thread(it, "stand-in-backend").apply { isDaemon = true } }
    /** A certificate of this run's own, for the loopback address and [UPLOAD_HOST]. */
    private val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName(InetAddress.getLoopbackAddress().hostAddress)
        .addSubjectAlternativeName(UPLOAD_HOST)
        .build()
    private val servers = Role.values().associateWith { role ->
        val address = InetSocketAddress(InetAddress.getLoopbackAddress(), 0)
        val server = if (role != Role.FLASHCARDS) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply {
            // An engine is made at once: the JDK's TLS settles its key-exchange groups on its first
            // engine, and cannot once Robolectric has put Conscrypt first among the providers.
            val context = HandshakeCertificates.Builder().heldCertificate(certificate).build().sslContext().apply { createSSLEngine() }
            httpsConfigurator = HttpsConfigurator(context)
        }
        server.apply {
            createContext("/") { exchange -> serve(role, exchange) }
            executor = this@StandInBackend.executor
        }
    }

    /**
     * Answers an HTTP CONNECT for [UPLOAD_HOST] by joining the caller to the flashcards server, as
     * a proxy would; anything else is refused.
     */
    private val tunnel = ServerSocket(0, 0, InetAddress.getLoopbackAddress())

    private fun url(role: Role): String {
        val server = servers.getValue(role)
        val scheme = if (server is HttpsServer) "https" else "http"
        return "$scheme://${server.address.address.hostAddress}:${server.address.port}"
    }

    /** Base of the API, without a trailing slash. */
    val apiUrl: String get() = url(Role.API)
    val baseUrl: String get() = apiUrl
    val purchaseUrl: String get() = url(Role.PURCHASE)
    val flashcardsUrl: String get() = url(Role.FLASHCARDS)
    val cloudxUrl: String get() = url(Role.CLOUDX)

    /**
     * Points the app at this stand-in through the settings AppUrlConfig reads (before it is first
     * touched): panda.api.url, panda.purchase.url and panda.flashcards.url (see NetEnvironment)
     * and panda.cloudx.url (see CXSdk);
     * the JVM's trust store, so the flashcards server's certificate is trusted; and the JVM's proxy
     * selector, which sends [UPLOAD_HOST] to the tunnel.
     */
    fun useForApp(): StandInBackend = apply {
        properties().forEach { (key, value) -> System.setProperty(key, value) }
        val system = ProxySelector.getDefault()
        val proxy = Proxy(Proxy.Type.HTTP, tunnel.localSocketAddress)
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> = if (uri.host == UPLOAD_HOST) listOf(proxy) else system.select(uri)
            override fun connectFailed(uri: URI, address: SocketAddress, error: java.io.IOException) = system.connectFailed(uri, address, error)
        })
    }

    fun properties(): Map<String, String> = mapOf(
        "panda.api.url" to apiUrl,
        "panda.purchase.url" to purchaseUrl,
        "panda.flashcards.url" to flashcardsUrl,
        "panda.cloudx.url" to cloudxUrl,
        "javax.net.ssl.trustStore" to trustStore.path,
        "javax.net.ssl.trustStorePassword" to TRUST_STORE_PASSWORD,
        "javax.net.ssl.trustStoreType" to "PKCS12",
    )

    /** A trust store holding only [certificate]. */
    private val trustStore: File by lazy {
        File.createTempFile("stand-in", ".p12").apply {
            deleteOnExit()
            val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
            store.setCertificateEntry("stand-in", certificate.certificate)
            outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        }
    }

    private fun startTunnel() = executor.execute {
        while (!tunnel.isClosed) {
            val client = runCatching { tunnel.accept() }.getOrNull() ?: break
            executor.execute { runCatching { client.use(::relay) } }
        }
    }

    private fun relay(client: Socket) {
        val input = client.getInputStream()
        val head = StringBuilder()
        while (!head.endsWith("\r\n\r\n")) head.append(input.read().takeIf { it >= 0 }?.toChar() ?: return)
        val target = Regex("CONNECT ([^ :]+):443 .*").find(head.lineSequence().first())?.groupValues?.get(1)
        if (target != UPLOAD_HOST) return client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".toByteArray())
        Socket(InetAddress.getLoopbackAddress(), servers.getValue(Role.FLASHCARDS).address.port).use { server ->
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
            val upstream = executor.submit { runCatching { input.copyTo(server.getOutputStream()); server.shutdownOutput() } }
            runCatching { server.getInputStream().copyTo(client.getOutputStream()) }
            upstream.get()
        }
    }

    fun stop() {
        servers.values.forEach { it.stop(0) }
        tunnel.close()
        executor.shutdownNow()
    }

    // ---- State that only tests set ----

    /** Marks [uid]'s membership paid (an active plan that runs for 30 days) or unpaid. */
    fun setMembership(uid: String, paid: Boolean) {
        if (paid) state.paidUntil[uid] = System.currentTimeMillis() + 30L * 24 * 3600 * 1000 else state.paidUntil.remove(uid)
    }

    /** Marks web checkout [sessionId] paid by [uid], as the payment provider tells the server: [uid]'s membership is paid too. */
    fun payCheckout(sessionId: String, uid: String) {
        state.paidCheckouts[sessionId] = uid
        setMembership(uid, true)
    }

    /**
     * Every ID token issued to [uid] so far counts as expired from now on, as when its session is
     * revoked; tokens issued later (with a later expiry) are accepted again.
     */
    fun expireTokens(uid: String) {
        state.expiredUntil[uid] = System.currentTimeMillis() + 3_600_000L
    }

    /** Shows a login QR code on the "web" side; [webEmail] is the account signed in there, if any. */
    fun newQrCode(webEmail: String? = null): String = state.newQrCode(webEmail)

    private fun serve(role: Role, exchange: HttpExchange) {
        val call = StandInCall(exchange, role)
        try {
            when (role) {
                Role.FLASHCARDS -> FlashcardsRoutes.handle(call, state)
                Role.CLOUDX -> CloudXRoutes.handle(call)
                else -> ApiRoutes.handle(call, state)
            }
        } catch (e: Exception) {
            if (!call.answered) runCatching { call.json(500, envelope(null, 500, e.message ?: "error")) }
        } finally {
            exchange.close()
        }
    }

    companion object {
        /** Starts the four servers and the upload tunnel on free loopback ports. */
        @JvmStatic
        fun start(): StandInBackend = StandInBackend().apply { servers.values.forEach { it.start() }; startTunnel() }

        /** The storage host that the flashcards server's upload URLs name, one the app uploads to. */
        const val UPLOAD_HOST = "stand-in.uploads.example"
        private const val TRUST_STORE_PASSWORD = "stand-in"

        private val sharedState = StandInState()

        @Volatile
        private var shared: StandInBackend? = null

        /**
         * One stand-in for the whole test run, started on first call and pointed to by the app's
         * settings; call it before AppUrlConfig is first used. Its state is shared, so each test
         * uses its own ids.
         */
        @JvmStatic
        @Synchronized
        fun shared(): StandInBackend = shared ?: start().useForApp().also { shared = it }

        /** The API's envelope: {"statusCode", "message", "data"}; 200 is success. */
        internal fun envelope(data: Any?, status: Int = 200, message: String = "success") = JsonObject().apply {
            addProperty("statusCode", status)
            addProperty("message", message)
            add("data", toJson(data))
        }

        private val gson = Gson()
        internal fun toJson(value: Any?): JsonElement = if (value is JsonElement) value else gson.toJsonTree(value)

        /**
         * The user an ID token names, as the app's Firebase Auth stand-in issues them:
         * "<uid>.<expiry epoch millis>.<hex HMAC-SHA256 of "<uid>.<expiry>">", keyed with that
         * stand-in's project key. Null for a malformed, forged or expired token.
         */
        internal fun uidOfIdToken(token: String, state: StandInState): String? {
            val parts = token.split('.')
            if (parts.size != 3 || !parts[0].matches(Regex("[A-Za-z0-9_-]{1,128}"))) return null
            val expiry = parts[1].toLongOrNull() ?: return null
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(TOKEN_KEY.toByteArray(), "HmacSHA256")) }
            val signature = mac.doFinal("${parts[0]}.${parts[1]}".toByteArray()).joinToString("") { "%02x".format(it) }
            if (!MessageDigest.isEqual(signature.toByteArray(), parts[2].toByteArray())) return null
            return parts[0].takeIf { expiry > System.currentTimeMillis() && expiry > (state.expiredUntil[it] ?: 0L) }
        }

        /** The key the Firebase Auth stand-in signs its ID tokens with. */
        private const val TOKEN_KEY = "firebase-auth-stand-in"

        /** Runs the stand-in until the process ends, printing its addresses. */
        @JvmStatic
        fun main(args: Array<String>) {
            val backend = start()
            println("api=${backend.apiUrl} purchase=${backend.purchaseUrl} flashcards=${backend.flashcardsUrl} cloudx=${backend.cloudxUrl}")
            println(backend.properties().entries.joinToString(" ") { "-D${it.key}=${it.value}" })
            Thread.currentThread().join()
        }
    }
}

/** One request as the routes see it: parsed query, JSON, form and multipart fields. */
internal class StandInCall(private val exchange: HttpExchange, val role: StandInBackend.Role) {
    class Part(val fileName: String?, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    val method: String = exchange.requestMethod.uppercase()
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = runCatching { decodePairs(exchange.requestURI.rawQuery) }.getOrDefault(emptyMap())
    val body: ByteArray = exchange.requestBody.readBytes()
    private val contentType = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
    // Bodies are parsed on first use; one that does not parse reads as empty.
    val json: JsonObject? by lazy {
        if (contentType.contains("json")) runCatching { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject }.getOrNull() else null
    }
    val form: Map<String, String> by lazy {
        if (contentType.startsWith("application/x-www-form-urlencoded")) runCatching { decodePairs(String(body, Charsets.UTF_8)) }.getOrDefault(emptyMap()) else emptyMap()
    }
    val parts: Map<String, Part> by lazy { if (contentType.startsWith("multipart/")) runCatching { multipart() }.getOrDefault(emptyMap()) else emptyMap() }
    var answered = false
        private set

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** A field by name from the JSON body, the form, the multipart parts or the query, in that order. */
    fun str(name: String): String? =
        json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: form[name] ?: parts[name]?.takeIf { it.fileName == null }?.text ?: query[name]

    /** The first uploaded file, if any. */
    fun file(): Pair<String, ByteArray>? = parts.values.firstOrNull { it.fileName != null }?.let { (it.fileName ?: "") to it.bytes }

    /**
     * The caller's user from its `Authorization: Bearer <ID token>` header: null when the header is
     * missing, [INVALID] when it is malformed or the token is expired.
     */
    fun bearer(state: StandInState): String? {
        val value = header("Authorization") ?: return null
        val token = value.removePrefix("Bearer ").takeIf { value.startsWith("Bearer ") && it.isNotBlank() } ?: return INVALID
        return StandInBackend.uidOfIdToken(token, state) ?: INVALID
    }

    fun json(status: Int, element: JsonElement) = send(status, element.toString().toByteArray(), "application/json; charset=utf-8")

    fun send(status: Int, bytes: ByteArray, type: String) {
        answered = true
        exchange.responseHeaders.set("Content-Type", type)
        if (method == "HEAD" || status == 204) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, bytes.size.toLong().takeIf { it > 0 } ?: -1)
            exchange.responseBody.write(bytes)
        }
    }

    /** Streams [lines] one JSON document per line, flushing each, as the app reads them. */
    fun stream(lines: Sequence<JsonElement>) {
        answered = true
        exchange.responseHeaders.set("Content-Type", "application/x-ndjson; charset=utf-8")
        exchange.sendResponseHeaders(200, 0)
        val out = exchange.responseBody
        for (line in lines) {
            out.write((line.toString() + "\n").toByteArray())
            out.flush()
        }
    }

    private fun multipart(): Map<String, Part> {
        val boundary = Regex("boundary=\"?([^\";]+)").find(contentType)?.groupValues?.get(1) ?: return emptyMap()
        // ISO-8859-1 maps bytes to chars one to one, so file contents survive the split; headers are UTF-8.
        val raw = String(body, Charsets.ISO_8859_1)
        return raw.split("--$boundary").mapNotNull { chunk ->
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val headers = String(chunk.substring(0, split).toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: return@mapNotNull null
            val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            name to Part(fileName, chunk.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }

    companion object {
        /** Marks a present but unusable token. */
        const val INVALID = "\u0000invalid"

        private fun decodePairs(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { pair ->
                URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
            }
    }
}

/** What the stand-in remembers between requests, as a server's database would. */
internal class StandInState {
    val paidUntil = ConcurrentHashMap<String, Long>()
    /** Web checkout sessions that a test paid, with the paying user. */
    val paidCheckouts = ConcurrentHashMap<String, String>()
    /** Per user: tokens expiring at or before this time (epoch millis) are refused. */
    val expiredUntil = ConcurrentHashMap<String, Long>()
    val users = ConcurrentHashMap<String, JsonObject>()
    val coins = ConcurrentHashMap<String, Int>()
    /** Request uuids of coin grants already booked. */
    val coinGrants: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val feedback: MutableList<JsonObject> = java.util.Collections.synchronizedList(mutableListOf())
    val pushTokens = ConcurrentHashMap<String, JsonObject>()
    val commentRewards = ConcurrentHashMap<String, Int>()

    /** Questions by id, with their answers by answer id. */
    class Question(val id: String, var text: String, val imageName: String?) {
        val answers = ConcurrentHashMap<String, StandInAnswers.Solution>()
    }
    val questions = ConcurrentHashMap<String, Question>()

    /** Tutor messages by ask time: the question and the answer given. */
    val tutor = ConcurrentHashMap<Long, Pair<String, String>>()
    val tutorSessions = ConcurrentHashMap<String, Int>()

    /** Bytes put to upload URLs, by object key, with the content type sent. */
    val uploads = ConcurrentHashMap<String, Pair<String, ByteArray>>()

    /** Flashcard decks and exam plans by id, each with its owner in "ownerUid". */
    val decks = ConcurrentHashMap<Long, JsonObject>()
    val examPreps = ConcurrentHashMap<Long, JsonObject>()
    private val nextId = java.util.concurrent.atomic.AtomicLong(1000)
    fun newId(): Long = nextId.incrementAndGet()

    /** Login QR codes: the web account signed in there (null for none) and whether it was used. */
    class QrCode(val webEmail: String?, var used: Boolean = false)
    val qrCodes = ConcurrentHashMap<String, QrCode>()
    fun newQrCode(webEmail: String?): String = "qr${newId()}".also { qrCodes[it] = QrCode(webEmail) }

    fun isPaid(uid: String?): Boolean = uid != null && (paidUntil[uid] ?: 0L) > System.currentTimeMillis()
}
