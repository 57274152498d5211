package com.jalvofen.panda.ui.appweb

import android.view.View
import android.webkit.WebView
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.descendants
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import java.util.UUID

/** A real account signed in on the device's Firebase stand-in and in the app, as the study gates want it. */
object VerifiedUser {
    fun signIn(): String {
        val email = "u${UUID.randomUUID().toString().take(8)}@mail.example"
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret-1").result.user!!.uid
        var synced: Boolean? = null
        UserManager.handleSignInEvent(
            mapOf("userID" to uid, "isAnonymous" to false, "isSigned" to 1, "loginType" to "email", "email" to email)
        ) { synced = it }
        waitFor { synced != null }
        return uid
    }


    /** The WebViews under [root] that are shown. */
    fun webViews(root: View): List<WebView> = root.descendants().filterIsInstance<WebView>().toList()
}
