package com.jalvofen.panda.ui.studyset

import com.jalvofen.panda.app.util.AppConstantInfo
import java.io.IOException
import okhttp3.Interceptor

/**
 * Debug-only client faults for the next study-set create request (POST /v5/decks), armed from
 * the QA screen for one account: the request fails before it leaves, its answer is lost, or it is
 * cancelled after it was sent. Each arming serves one request.
 */
object StudySetQaFaults {
    enum class Mode { REJECTED_LOCALLY, RESPONSE_LOST, CANCEL_AFTER_SEND }

    private var armed: Pair<Mode, String>? = null
    private var attempts = 0
    private var reachedServer = 0

    @Synchronized
    fun arm(mode: Mode, uid: String): Boolean {
        if (!AppConstantInfo.isDebug() || uid.isBlank()) return false
        armed = mode to uid
        attempts = 0
        reachedServer = 0
        return true
    }

    @Synchronized
    fun disarm() {
        armed = null
    }

    @Synchronized
    fun armedMode(): Mode? = armed?.first

    @Synchronized
    fun attempts(): Int = attempts

    @Synchronized
    fun reachedServer(): Int = reachedServer

    /** The fault for this request, or null when none is armed for it; taking it disarms. */
    @Synchronized
    fun interceptorFor(method: String, path: String, uid: String): Interceptor? {
        val (mode, armedUid) = armed ?: return null
        if (method != "POST" || path != "/v5/decks" || armedUid != uid) return null
        armed = null
        return Interceptor { chain ->
            synchronized(this) { attempts++ }
            if (mode == Mode.REJECTED_LOCALLY) throw IOException("QA_REJECTED_LOCALLY")
            val response = chain.proceed(chain.request())
            synchronized(this) { reachedServer++ }
            response.close()
            if (mode == Mode.CANCEL_AFTER_SEND) chain.call().cancel()
            throw IOException(if (mode == Mode.RESPONSE_LOST) "QA_RESPONSE_LOST" else "Canceled")
        }
    }
}
