/*
 * Runs Google sign-in for an activity and reports the outcome through IAuthCallback, tagged with
 * the login method name and the time auth started. auth() checks Play services, then tries a
 * one-tap prompt limited to previously authorized accounts. If that fails it tries a one-tap
 * prompt showing all accounts, and finally the older GoogleSignInClient intent. The hosting
 * activity must forward its results to onActivityResult, which tells the one-tap path (request
 * code 1001) from the legacy path (1002) and extracts the ID token. Both clients are created
 * lazily on first use and cached.
 */
package com.jalvofen.panda.app.auth

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.util.Log
import androidx.core.app.ActivityCompat
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.jalvofen.panda.app.manager.LoginMethod
import java.lang.ref.WeakReference

/**
 * Holds the activity weakly so a pending sign-in does not keep it alive; auth and logout do
 * nothing once it has been collected.
 */
class GoogleAuth(
    override val activityRef: WeakReference<Activity>?,
    override val authCallback: IAuthCallback?,
) : IAuth {

    /**
     * Set at the start of each auth() call and passed to every callback so the receiver can
     * measure duration; stays 0 if a result arrives before auth() ran.
     */
    private var authStartTime: Long = 0L

    /**
     * Cleared when a one-tap result fails with status 16.
     */
    private var oneTapEnabled = true

    /**
     * Filled by getSignInClient; onActivityResult reads this field directly, so a one-tap result
     * can only be parsed after a begin call has created the client.
     */
    var signInClient: SignInClient? = null
    var googleSignInClient: GoogleSignInClient? = null

    /**
     * Reported as authType in every callback.
     */
    val thirdType: String = LoginMethod.google.method



    override fun auth() {
        val activity = activityRef?.get() ?: return
        authStartTime = System.currentTimeMillis()

        // Without Play services neither one-tap nor the legacy client can run, so this fails at
        // once, with a message and no error code.
        if (GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(activity.applicationContext) != ConnectionResult.SUCCESS
        ) {
            authCallback?.onFailed(
                startTime = authStartTime,
                authType = thirdType,
                errorMsg = "google service no support",
            )
            return
        }

        // Fallback chain: a failed filtered request goes to the unfiltered sign-up request, and a
        // failure there goes to the legacy intent; a failed launch of the filtered prompt skips
        // sign-up and goes straight to the legacy intent.
        beginOneTapSignIn(
            activity = activity,
            signInFailed = {
                //没有展示 all accounts，则是新用户或者 google 账号没有绑定所以重新请求不用过滤账号的接口。
                beginOneTapSignUp(
                    activity = activity,
                    failed = {
                        //容灾处理，兼容google老方案
                        startSignInIntent(activity)
                    },
                )
            },
            sendIntentFailed = {
                //容灾处理
                startSignInIntent(activity)
            },
        )
    }

    /**
     * Asks for an ID token from accounts that have already signed in to this app, with auto-select
     * so a single returning account may pass without a choice. Failures go to the given lambdas
     * rather than to authCallback.
     */
    fun beginOneTapSignIn(
        activity: Activity,
        signInFailed: () -> Unit,
        sendIntentFailed: () -> Unit,
    ) {
        val signInClient = getSignInClient(activity)
        val signInRequest: BeginSignInRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Your server's client ID, not your Android client ID.
                    .setServerClientId(getServerClientId())
                    // Only show accounts previously used to sign in.
                    .setFilterByAuthorizedAccounts(true)
                    .build()

            )
            .setAutoSelectEnabled(true)
            .build()
        val signInResultTask: Task<BeginSignInResult> = signInClient.beginSignIn(signInRequest)
        signInResultTask
            .addOnSuccessListener { result ->
                try {
                    // The chosen credential returns to the activity's onActivityResult under code
                    // 1001, which must forward it to this object.
                    ActivityCompat.startIntentSenderForResult(
                        activity,
                        result.pendingIntent.intentSender,
                        1001,
                        null,
                        0, 0, 0, null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    Log.e(
                        TAG_GOOGLE_AUTH,
                        "oneTapSignIn, SendIntentException, e:${e.localizedMessage}"
                    )
                    sendIntentFailed()
                }
            }
            .addOnFailureListener { e: Exception ->
                Log.e(
                    TAG_GOOGLE_AUTH,
                    "oneTapSignIn, start one tap ui failed, e:${e.localizedMessage}"
                )
                signInFailed()
            }
    }

    /**
     * Same flow as beginOneTapSignIn, but unfiltered and without auto-select, so a new user can
     * pick any device account; request and launch failures both go to the single failed lambda.
     */
    fun beginOneTapSignUp(activity: Activity, failed: () -> Unit) {

        val signInClient = getSignInClient(activity)
        val signInRequest: BeginSignInRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Your server's client ID, not your Android client ID.
                    .setServerClientId(getServerClientId())
                    // Show all accounts, not only those previously used to sign in.
                    .setFilterByAuthorizedAccounts(false)
                    .build()

            )
            .build()
        val signInResultTask: Task<BeginSignInResult> = signInClient.beginSignIn(signInRequest)
        signInResultTask
            .addOnSuccessListener { result ->
                try {
                    ActivityCompat.startIntentSenderForResult(
                        activity,
                        result.pendingIntent.intentSender,
                        1001,
                        null,
                        0, 0, 0, null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    Log.e(
                        TAG_GOOGLE_AUTH,
                        "oneTapSignUp, SendIntentException, e:${e.localizedMessage}"
                    )
                    failed()
                }
            }
            .addOnFailureListener {
                Log.e(
                    TAG_GOOGLE_AUTH,
                    "oneTapSignUp, start one tap ui failed, e:${it.localizedMessage}"
                )

                failed()
            }

    }

    /**
     * Legacy path; its result comes back under code 1002 and is decoded by handleSignInResult.
     */
    fun startSignInIntent(activity: Activity) {
        val signInIntent = getGoogleSignInClient(activity).signInIntent
        activity.startActivityForResult(signInIntent, 1002)
    }

    /**
     * Signs out of both clients, creating either one first if it is not yet cached; the returned
     * tasks are not observed.
     */
    override fun logout() {
        val activity = activityRef?.get() ?: return
        getSignInClient(activity).signOut()
        getGoogleSignInClient(activity).signOut()
    }

    /**
     * Builds and caches a client that requests an ID token, email, id and profile; once cached,
     * the activity passed on later calls is ignored.
     */
    fun getGoogleSignInClient(activity: Activity): GoogleSignInClient {
        if (googleSignInClient != null) {
            return googleSignInClient!!
        }

        val gso: GoogleSignInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                // The serverClientId is an OAuth 2.0 web client ID
                .requestIdToken(getServerClientId())
                .requestEmail()
                .requestId()
                .requestProfile()
                .build()


        // Build a GoogleSignInClient with the options specified by gso.
        return GoogleSignIn.getClient(activity, gso).apply {
            this@GoogleAuth.googleSignInClient = this
        }
    }

    /**
     * Cached like getGoogleSignInClient, so only the first activity passed is used to create it.
     */
    fun getSignInClient(activity: Activity): SignInClient {
        if (signInClient != null) {
            return signInClient!!
        }
        return Identity.getSignInClient(activity).apply {
            this@GoogleAuth.signInClient = this
        }
    }

    /**
     * Shared by both one-tap requests and the legacy options, so every path asks for a token
     * issued for the same server client.
     */
    fun getServerClientId(): String {
        return "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com"
    }

    /**
     * resultCode is not inspected; success or cancellation is read from the intent by each
     * client's own parser.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            1002 -> {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                val task = GoogleSignIn.getSignedInAccountFromIntent(intent)
                handleSignInResult(task)
            }
            1001 -> {
                try {
                    // If no one-tap begin call ran, signInClient is null, so the credential and
                    // token are null and the else branch reports error 10002.
                    val googleCredential = signInClient?.getSignInCredentialFromIntent(intent)
                    val idToken = googleCredential?.googleIdToken
                    if (idToken != null) {
                        authCallback?.onSuccess(
                            startTime = authStartTime,
                            authType = thirdType,
                            token = idToken,
                        )

                    } else {
                        // Shouldn't happen.
                        Log.e(TAG_GOOGLE_AUTH, "No ID token")
                        authCallback?.onFailed(
                            startTime = authStartTime,
                            authType = thirdType,
                            errorMsg = "no id token",
                            errorCode = 10002
                        )
                    }
                } catch (e: ApiException) {
                    Log.e(
                        TAG_GOOGLE_AUTH,
                        "Get ID Token Exception, e:${e.localizedMessage}"
                    )
                    // Network errors and all other codes become failures carrying the status code,
                    // except status 16, which is reported as a cancel and also clears
                    // oneTapEnabled.
                    when (e.statusCode) {
                        CommonStatusCodes.NETWORK_ERROR -> {
                            authCallback?.onFailed(
                                startTime = authStartTime,
                                authType = thirdType,
                                errorMsg = e.message ?: "",
                                errorCode = e.statusCode
                            )
                        }
                        16 -> {
                            oneTapEnabled = false
                            authCallback?.onCancel(
                                startTime = authStartTime,
                                authType = thirdType,
                            )
                        }
                        else -> {
                            authCallback?.onFailed(
                                startTime = authStartTime,
                                authType = thirdType,
                                errorMsg = e.message ?: "",
                                errorCode = e.statusCode
                            )
                        }
                    }
                }

            }
        }

    }

    /**
     * getResult throws ApiException when sign-in failed. A returned account leads to onSuccess
     * only when it is not expired and its token is non-empty; otherwise no callback fires at all.
     */
    fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            LogUtils.d(TAG_GOOGLE_AUTH, "handleSignInResult, account.id:${account.id}")

            val idToken: String = account.idToken ?: ""
            if (!account.isExpired && idToken.isNotEmpty()) {
                authCallback?.onSuccess(
                    startTime = authStartTime,
                    authType = thirdType,
                    token = idToken,
                )
            }
        } catch (e: ApiException) {
            Log.e(
                TAG_GOOGLE_AUTH,
                "signInResult:failed code=${e.statusCode}, errorMsg:${e.message}"
            )

            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            //12501 表示用户手动取消登录逻辑
            if (12501 == e.statusCode) {
                // Cancellation is kept apart from failure so the caller can treat it as a user
                // choice.
                authCallback?.onCancel(
                    startTime = authStartTime,
                    authType = thirdType,
                )
            } else {
                authCallback?.onFailed(
                    startTime = authStartTime,
                    authType = thirdType,
                    errorMsg = e.message ?: "",
                    errorCode = e.statusCode
                )
            }
        }
    }

    companion object

}
