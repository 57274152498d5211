package com.jalvofen.panda.app.network

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * DNS over HTTPS for the app's clients: names are looked up through a public DoH JSON endpoint,
 * and through the system resolver when that fails or answers nothing. IP literals never reach a
 * Dns, so requests to an address such as 127.0.0.1 go straight out.
 */
object DoHDnsProvider {
    private const val RESOLVE_URL = "https://dns.google/resolve"

    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build()
    }

    @get:JvmName("dnsValue")
    val dns: Dns? by lazy {
        object : Dns {
            override fun lookup(hostname: String): List<InetAddress> = resolveOrSystem(hostname)
        }
    }

    fun getDns(): Dns? = dns

    private fun resolveOrSystem(host: String): List<InetAddress> =
        runCatching { resolve(host) }.getOrNull()?.takeIf { it.isNotEmpty() } ?: Dns.SYSTEM.lookup(host)

    private fun resolve(host: String): List<InetAddress> {
        val url = RESOLVE_URL.toHttpUrl().newBuilder().addQueryParameter("name", host).addQueryParameter("type", "A").build()
        client.newCall(Request.Builder().url(url).header("accept", "application/dns-json").build()).execute().use { response ->
            if (!response.isSuccessful) throw UnknownHostException(host)
            val answers = JSONObject(response.body?.string().orEmpty()).optJSONArray("Answer") ?: return emptyList()
            return (0 until answers.length()).map { answers.getJSONObject(it) }
                .filter { it.optInt("type") == 1 }
                .map { InetAddress.getByAddress(host, InetAddress.getByName(it.getString("data")).address) }
        }
    }
}
