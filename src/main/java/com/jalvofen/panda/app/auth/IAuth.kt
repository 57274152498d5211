/*
 * Contract for login providers: auth starts the flow, logout ends it, and activity results
 * forwarded to onActivityResult reach authCallback.
 */
package com.jalvofen.panda.app.auth

import android.app.Activity
import android.content.Intent
import java.lang.ref.WeakReference

interface IAuth {
    fun auth()
    fun logout()

    val activityRef: WeakReference<Activity>?
    val authCallback: IAuthCallback?
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?)
}

const val TAG_GOOGLE_AUTH = "tag_google_auth"
const val TAG_FB_AUTH = "tag_fb_auth"

/**
 * Read permissions requested on Facebook login.
 */
val fbReadPermissionNeeds = listOf(
    "email",
)
