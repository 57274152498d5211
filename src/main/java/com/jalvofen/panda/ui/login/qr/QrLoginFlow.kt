package com.jalvofen.panda.ui.login.qr

import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives one QR scan from the moment the camera finds a code to the moment this
 * device is either signed in or shown why it could not be.
 *
 * [reset] returns to the viewfinder and bumps the generation, so a result that an
 * abandoned scan receives later can no longer overwrite the current screen.
 */
class QrLoginFlow(private val gateway: QrLoginGateway) {

    private val mutableState = MutableStateFlow(QrLoginState())
    val state: StateFlow<QrLoginState> = mutableState.asStateFlow()

    // Captured before a suspension and compared afterwards, so results that
    // belong to an older scan are dropped.
    private var generation = 0

    suspend fun scan(value: String) {
        // Only a live viewfinder accepts a code.
        if (mutableState.value.stage != QrLoginStage.SCANNING) return

        val id = QrLoginLink.parse(value)
        if (id == null) {
            showError(QrLoginError.INVALID)
            return
        }
        // Checked before the exchange so no request is sent without a session, and checked again
        // after it returns.
        if (!gateway.canSignIn()) {
            showError(QrLoginError.SESSION)
            return
        }

        // Bumped before LOADING is shown, so any older scan still waiting on its reply sees a
        // different generation and drops its result.
        val current = generation + 1
        generation = current
        mutableState.value = QrLoginState(stage = QrLoginStage.LOADING)

        try {
            val reply = gateway.exchange(id)
            // If reset() ran during the exchange, it bumped the generation, so this reply belongs
            // to an abandoned scan and must not touch the screen.
            if (current != generation) return
            // The session may have changed while the exchange was in flight.
            if (!gateway.canSignIn()) {
                showError(QrLoginError.SESSION)
                return
            }
            when (reply.statusCode) {
                HTTP_OK -> {
                    if (gateway.isLoggedIn) {
                        finishSync(id, resolveEmail(reply.data), mobileToWeb = true)
                    } else if (reply.data != null &&
                        reply.data?.iosAccount == null &&
                        reply.data?.webAccount == null
                    ) {
                        // A reply without any account: this device has to sign in first.
                        mutableState.value = QrLoginState(stage = QrLoginStage.LOGIN_REQUIRED)
                    } else {
                        signIn(id, reply.data?.webAccount)
                    }
                }
                // loginType 1 signs in with the web account, 2 continues on the current account.
                HTTP_CONFIRMED -> when (reply.data?.loginType) {
                    1 -> signIn(id, reply.data?.webAccount)
                    2 -> handleSameAccount(id, reply.data)
                    else -> showError(QrLoginError.NETWORK)
                }
                HTTP_SYNCING -> handleSameAccount(id, reply.data)
                CODE_EXPIRED -> showError(QrLoginError.EXPIRED)
                CODE_SESSION -> showError(QrLoginError.SESSION)
                CODE_INVALID -> showError(QrLoginError.INVALID)
                else -> showError(QrLoginError.NETWORK)
            }
        } catch (e: QrLoginSessionChanged) {
            if (current == generation) showError(QrLoginError.SESSION)
        } catch (e: CancellationException) {
            // Only the current scan goes back to the viewfinder, and rethrowing lets the coroutine
            // finish cancelling.
            if (current == generation) reset()
            throw e
        } catch (e: Exception) {
            // CancellationException is itself an Exception, so its clause must stay above this one
            // or cancellation would be swallowed and shown as a network error.
            if (current == generation) showError(QrLoginError.NETWORK)
        }
    }

    // Confirms the login to the other end. Session changes and cancellation are
    // passed on; any other failure is ignored.
    suspend fun acknowledge(id: String) {
        try {
            gateway.acknowledge(id)
        } catch (e: QrLoginSessionChanged) {
            throw e
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Best effort: a failed acknowledgement does not change the outcome.
        }
    }

    // Shows the error screen for the given reason.
    fun showError(error: QrLoginError) {
        mutableState.value =
            QrLoginState(stage = QrLoginStage.ERROR, error = error)
    }

    private suspend fun finishSync(id: String, email: String, mobileToWeb: Boolean) {
        // acknowledge() can suspend, and a reset() meanwhile bumps the generation, so this result
        // is then dropped.
        val current = generation
        acknowledge(id)
        if (current != generation) return
        mutableState.value = QrLoginState(
            stage = QrLoginStage.SUCCESS,
            email = email,
            mobileToWeb = mobileToWeb,
        )
    }

    /**
     * A missing or blank iOS email falls back to the session's email, so "" or " " gives
     * currentEmail.
     */
    private fun resolveEmail(data: QrLoginData?): String =
        data?.iosAccount?.email?.takeIf { it.isNotBlank() } ?: gateway.currentEmail

    private suspend fun handleSameAccount(id: String, data: QrLoginData?) {
        if (!gateway.isLoggedIn) {
            // Signed out since the exchange: there is no account to continue on.
            showError(QrLoginError.SESSION)
            return
        }
        val current = generation
        acknowledge(id)
        if (current != generation) return
        mutableState.value =
            QrLoginState(stage = QrLoginStage.SAME_ACCOUNT, email = resolveEmail(data))
    }

    private suspend fun signIn(id: String, account: QrLoginAccount?) {
        // Without a usable custom token there is nothing to sign in with.
        val token = account?.customToken?.takeIf { it.isNotBlank() }
        // The signed-out branch of scan also ends here when the reply has only an iOS account,
        // since the web account is then null.
        if (account == null || token == null) {
            showError(QrLoginError.NETWORK)
            return
        }
        if (!gateway.canSignIn()) {
            showError(QrLoginError.SESSION)
            return
        }

        mutableState.value = QrLoginState(stage = QrLoginStage.SIGNING_IN)

        // A login that has reached this line must be confirmed to the other end,
        // whatever happens to this screen, so the finishing work runs in a context
        // the screen cannot cancel.
        withContext(NonCancellable) {
            try {
                // A missing email is passed on as an empty string.
                gateway.signIn(token, account.email ?: "")
            } catch (e: QrLoginSessionChanged) {
                // A changed session is reported as such rather than as an auth failure.
                showError(QrLoginError.SESSION)
                return@withContext
            } catch (e: Exception) {
                // Any other failure is reported as an authentication error.
                showError(QrLoginError.AUTH)
                return@withContext
            }
            // This still runs non-cancellable, so the acknowledgement and SUCCESS follow the
            // sign-in even if the caller was cancelled.
            finishSync(id, account.email ?: "", mobileToWeb = false)
        }
    }

    // Returns to the viewfinder for the next scan. A scan that is signing in or
    // has succeeded is left intact.
    fun reset() {
        // The generation is left untouched here, so a non-cancellable sign-in still reaches
        // SUCCESS after the screen asks to go back.
        if (mutableState.value.stage == QrLoginStage.SIGNING_IN ||
            mutableState.value.stage == QrLoginStage.SUCCESS
        ) return
        generation++
        mutableState.value = QrLoginState()
    }

    private companion object {
        // Status codes of the exchange reply.
        const val HTTP_OK = 200
        const val HTTP_CONFIRMED = 201
        const val HTTP_SYNCING = 202
        const val CODE_EXPIRED = 500 + 5
        const val CODE_SESSION = 500 + 6
        const val CODE_INVALID = 500 + 7
    }
}
