package com.jalvofen.panda.ui.login.qr

/**
 * What the flow needs from the session and from the network, and nothing about
 * Android.
 *
 * [isLoggedIn] and [currentEmail] are read at the moment they are needed, since
 * the session can change while a request is in flight.
 */
interface QrLoginGateway {
    val isLoggedIn: Boolean
    val currentEmail: String

    /** Whether there is still a session this flow may act on. */
    fun canSignIn(): Boolean

    /**
     * The flow shows a thrown QrLoginSessionChanged as a session error and any other exception as
     * a network error.
     */
    suspend fun exchange(id: String): QrLoginReply

    suspend fun acknowledge(id: String)

    /** @throws QrLoginSessionChanged if the session moved away before this returned. */
    suspend fun signIn(token: String, email: String)
}
