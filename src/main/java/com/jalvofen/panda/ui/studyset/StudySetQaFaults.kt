package com.jalvofen.panda.ui.studyset

import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.BuildType
import okhttp3.Interceptor
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Debug-only client faults for the next study-set create request (POST /v5/decks), armed from the
 * study-set QA kit for one account. A fault fires once and then disarms; [attempts] counts the
 * faulted requests and [reachedServer] those of them the server received.
 */
object StudySetQaFaults {

    enum class Mode {
        /** The request fails before it is sent. */
        REJECTED_LOCALLY,

        /** The server handles the request but its response is dropped. */
        RESPONSE_LOST,

        /** The call is cancelled right after the server answered. */
        CANCEL_AFTER_SEND,
    }

    private class Armed(val mode: Mode, val uid: String)

    @Volatile
    private var armed: Armed? = null
    private val attempts = AtomicInteger()
    private val reachedServer = AtomicInteger()

    /** Refused outside debug builds and without an account. */
    fun arm(mode: Mode, uid: String): Boolean {
        if (AppConstantInfo.buildType != BuildType.DEBUG || uid.isBlank()) return false
        armed = Armed(mode, uid)
        attempts.set(0)
        reachedServer.set(0)
        return true
    }

    fun disarm() {
        armed = null
    }

    fun armedMode(): Mode? = armed?.mode

    fun attempts(): Int = attempts.get()

    fun reachedServer(): Int = reachedServer.get()

    /** The fault for this request, or null when none is armed for it. */
    fun interceptorFor(method: String, path: String, uid: String): Interceptor? {
        val fault = armed ?: return null
        if (method != "POST" || path.substringBefore('?') != "/v5/decks" || fault.uid != uid) return null
        synchronized(this) {
            if (armed !== fault) return null
            armed = null
        }
        return Interceptor { chain ->
            attempts.incrementAndGet()
            if (fault.mode == Mode.REJECTED_LOCALLY) throw IOException("QA fault: rejected locally")
            val response = chain.proceed(chain.request())
            reachedServer.incrementAndGet()
            response.close()
            if (fault.mode == Mode.CANCEL_AFTER_SEND) chain.call().cancel()
            throw IOException(if (fault.mode == Mode.CANCEL_AFTER_SEND) "Canceled" else "QA fault: response lost")
        }
    }
}
