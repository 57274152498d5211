// Stand-in for Firebase Auth's (com.google.firebase.auth) ActionCodeSettings: where an e-mail sign-in link leads.
package com.google.firebase.auth

class ActionCodeSettings private constructor(
    val url: String,
    val canHandleCodeInApp: Boolean,
    val androidPackageName: String?,
    val androidInstallApp: Boolean,
    val androidMinimumVersion: String?
) {
    class Builder internal constructor() {
        private var url = ""
        private var handleCodeInApp = false
        private var packageName: String? = null
        private var installIfNotAvailable = false
        private var minimumVersion: String? = null

        fun setUrl(url: String) = apply { this.url = url }

        fun setHandleCodeInApp(status: Boolean) = apply { handleCodeInApp = status }

        fun setAndroidPackageName(packageName: String, installIfNotAvailable: Boolean, minimumVersion: String?) = apply {
            this.packageName = packageName
            this.installIfNotAvailable = installIfNotAvailable
            this.minimumVersion = minimumVersion
        }

        fun build() = ActionCodeSettings(url, handleCodeInApp, packageName, installIfNotAvailable, minimumVersion)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
