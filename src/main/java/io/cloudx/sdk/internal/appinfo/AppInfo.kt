package io.cloudx.sdk.internal.appinfo

/**
 * Data class containing application information.
 *
 * @property packageName The application package name.
 * @property appVersion The version name of the application.
 * @property versionCode The version code of the application.
 */
internal data class AppInfo(val packageName: String, val appVersion: String, val versionCode: String)
