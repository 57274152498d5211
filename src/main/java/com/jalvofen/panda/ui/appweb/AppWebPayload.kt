/*
 * Builds the JSON object and JavaScript snippets that pass app context to a web page running in an
 * Android WebView. build assembles the object from an Input and takes its tracking parameters from
 * pointParams. script assigns that object to a window global, and documentStartScript wraps it so
 * it runs once per top-level window and then fires a ready event. safeAreaChangeScript and
 * themeChangeScript later patch fields of that same global, and they return early unless it exists
 * with env set to android-webview, so they rely on the start script having run first.
 */
package com.jalvofen.panda.ui.appweb

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

internal object AppWebPayload {
    const val GLOBAL_NAME = "__FENNEVAN_APP_DATA__"
    const val ENV_ANDROID_WEBVIEW = "android-webview"
    const val PLATFORM_ANDROID = "android"
    const val TUTOR_ENTRY_SOURCE = "tutor_home"
    const val TUTOR_ENTRY_ORIGIN = "new_home"
    const val PRESENTATION_PAGE = "page"
    /**
     * Final filter for pointParams: any key not listed here is dropped from the result, so a key
     * added in pointParams must also be added here or it never reaches the page.
     */
    val POINT_PARAM_ALLOWLIST = setOf(
        "x-fennevan-device-id",
        "x-fennevan-app-version",
        "x-fennevan-platform",
        "x-fennevan-language",
        "x-fennevan-system",
        "x-fennevan-user-group-label",
        "x-fennevan-user-global-label",
        "x-fennevan-installationTimestamp",
        "app_container",
        "writing_entry",
        "client_surface",
        "tutor_container",
        "tutor_entry",
        "tutor_entry_origin",
    )

    /**
     * Defaults are derived from earlier fields: writing=true gives container "writing" and false
     * gives "mini_games" unless the caller passes "tutor", and webOwnsTopInset is true only when
     * writing is on and presentationMode is "tab".
     */
    data class Input(
        val writing: Boolean,
        val uid: String,
        val appVersion: String,
        val language: String,
        val darkTheme: Boolean,
        val nativePaymentEnabled: Boolean,
        val presentationMode: String,
        val writingEntry: String,
        val writingOnboardingSeen: Boolean,
        val userGroupLabel: String,
        val userGlobalLabel: String,
        val installationTimestamp: String,
        val system: String = "Android",
        val container: String = if (writing) "writing" else "mini_games",
        val isVisible: Boolean = true,
        val reportedExperiments: List<String> = emptyList(),
        val safeAreaTop: Float? = null,
        val webOwnsTopInset: Boolean = writing && presentationMode == "tab",
    )

    /**
     * Only the top frame runs the payload, and the __fennevanAppDataInjected flag keeps a repeated
     * injection into the same window from overwriting the data or firing the ready event twice.
     */
    fun documentStartScript(input: Input): String =
        """
        if (window.top === window) {
        if (!window.__fennevanAppDataInjected) {
        ${script(input)}
        window.__fennevanAppDataInjected = true;
        window.dispatchEvent(new Event('fennevan:app-data-ready'));
        }
        }
        """.trimIndent()

    /**
     * linkedMapOf keeps insertion order, so keys come out in the order added. For example,
     * writing=true yields device id, app version, platform, app_container=android_app and
     * writing_entry. Other containers get language, system, both labels and the timestamp instead,
     * plus five tutor keys when container is "tutor".
     */
    fun pointParams(input: Input): Map<String, String> {
        val params = linkedMapOf(
            "x-fennevan-device-id" to input.uid,
            "x-fennevan-app-version" to input.appVersion,
            "x-fennevan-platform" to PLATFORM_ANDROID,
        )
        if (input.writing) {
            params["app_container"] = "android_app"
            params["writing_entry"] = input.writingEntry
        } else {
            params["x-fennevan-language"] = input.language
            params["x-fennevan-system"] = input.system
            params["x-fennevan-user-group-label"] = input.userGroupLabel
            params["x-fennevan-user-global-label"] = input.userGlobalLabel
            params["x-fennevan-installationTimestamp"] = input.installationTimestamp
            if (input.container == "tutor") {
                params["app_container"] = "android_tutor"
                params["client_surface"] = "android_app"
                params["tutor_container"] = "android_webview"
                params["tutor_entry"] = TUTOR_ENTRY_SOURCE
                params["tutor_entry_origin"] = TUTOR_ENTRY_ORIGIN
            }
        }
        return params.filterKeys { it in POINT_PARAM_ALLOWLIST }
    }

    fun safeAreaChangeScript(top: Float, webOwnsTopInset: Boolean = true): String {
        // Negative, NaN or infinite values become 0, so -3f gives 0.0 while 24.5f stays 24.5; the
        // number is written into the JavaScript as Kotlin's float text.
        val safeTop = top.takeIf { it.isFinite() && it >= 0f } ?: 0f
        val owner = if (webOwnsTopInset) "web" else "native"
        return "(function () { " +
            "var d = window.$GLOBAL_NAME; " +
            "if (window.top !== window || !d || d.env !== '$ENV_ANDROID_WEBVIEW') return; " +
            "d.topInsetOwner = '$owner'; " +
            "d.safeAreaInsets = {top: $safeTop}; " +
            "window.dispatchEvent(new Event('fennevan:safe-area-change')); " +
            "})();"
    }

    /**
     * A new Gson instance serializes the object on each call, and the JSON text is assigned
     * directly as a JavaScript object literal.
     */
    fun script(input: Input): String =
        "window.$GLOBAL_NAME = ${Gson().toJson(build(input))};"

    fun themeChangeScript(dark: Boolean): String =
        "(function () { " +
            "var d = window.$GLOBAL_NAME; " +
            "if (window.top !== window || !d || d.env !== '$ENV_ANDROID_WEBVIEW') { return; } " +
            "d.uiTheme = '${if (dark) "dark" else "light"}'; " +
            "window.dispatchEvent(new Event('fennevan:theme-change')); " +
            "})();"

    fun build(input: Input): JsonObject =
        JsonObject().apply {
            addProperty("env", ENV_ANDROID_WEBVIEW)
            addProperty("platform", PLATFORM_ANDROID)
            addProperty("container", input.container)
            addProperty("bridgeProtocolVersion", 1)
            // Capability flags such as nativeFileSaveAvailable are added only when true, so on
            // other containers the key is absent rather than false.
            if (input.writing || input.container == "tutor") {
                addProperty("nativeFileSaveAvailable", true)
            }
            addProperty("uid", input.uid)
            val points = pointParams(input)
            add(
                "pointParams",
                JsonObject().also { pointObj ->
                    points.forEach { (key, value) -> pointObj.addProperty(key, value) }
                },
            )
            addProperty("nativePaymentEnabled", input.nativePaymentEnabled)
            addProperty("presentationMode", input.presentationMode)
            addProperty("topInsetOwner", if (input.webOwnsTopInset) "web" else "native")
            // safeAreaInsets is present only when a top inset was supplied, and it is clamped the
            // same way as in safeAreaChangeScript.
            if (input.safeAreaTop != null) {
                add(
                    "safeAreaInsets",
                    JsonObject().apply {
                        addProperty("top", input.safeAreaTop.takeIf { it.isFinite() && it >= 0f } ?: 0f)
                    },
                )
            }
            addProperty("uiLanguage", input.language)
            addProperty("uiTheme", if (input.darkTheme) "dark" else "light")
            // visibility and isVisible carry the same state, once as a string and once as a
            // boolean.
            addProperty("visibility", if (input.isVisible) "visible" else "hidden")
            addProperty("isVisible", input.isVisible)
            if (input.writing) {
                addProperty("writingOnboardingSeen", input.writingOnboardingSeen)
            }
            if (input.container == "tutor") {
                addProperty("nativeImagePicker", true)
                addProperty("nativeTutorCamera", true)
                add(
                    "tutorEntry",
                    JsonObject().apply {
                        addProperty("source", TUTOR_ENTRY_SOURCE)
                        addProperty("origin", TUTOR_ENTRY_ORIGIN)
                    },
                )
                // reportedExperiments is sent only for the tutor container, so a non-empty list
                // passed for any other container is ignored.
                addProperty("nativeTutorHistoryAvailable", false)
                add(
                    "reportedExperiments",
                    JsonArray().also { experiments ->
                        input.reportedExperiments.forEach { experiments.add(it) }
                    },
                )
            }
        }
}
