/*
 * Makes the WebView's trust decisions from caller-supplied state: whether bridge messages and
 * microphone requests are accepted, and whether a result still belongs to the current document. It
 * also builds the JavaScript that announces visibility changes to the page. The functions keep no
 * state.
 */
package com.jalvofen.panda.ui.appweb

import android.webkit.PermissionRequest

internal object AppWebPlatformPolicy {
    /**
     * Every condition must hold, and both the message's origin and the page's current URL must
     * match the trusted origin.
     */
    fun acceptsBridge(
        mainFrame: Boolean,
        sourceOrigin: String?,
        currentUrl: String?,
        trustedOrigin: String,
        sessionValid: Boolean,
        foreground: Boolean,
    ) = mainFrame && sessionValid && foreground &&
        AppWebUrls.isSameOrigin(sourceOrigin, trustedOrigin) &&
        AppWebUrls.isSameOrigin(currentUrl, trustedOrigin)

    /**
     * The resource set must be exactly audio capture, so a request for audio plus video is
     * refused. The main-frame check is passed as true.
     */
    fun acceptsMicrophone(
        tutor: Boolean,
        sourceOrigin: String?,
        currentUrl: String?,
        trustedOrigin: String,
        sessionValid: Boolean,
        foreground: Boolean,
        resources: Set<String>,
    ) = tutor &&
        resources == setOf(PermissionRequest.RESOURCE_AUDIO_CAPTURE) &&
        acceptsBridge(true, sourceOrigin, currentUrl, trustedOrigin, sessionValid, foreground)

    /**
     * A request made under an older document generation is rejected even while the session is
     * valid.
     */
    fun sameDocument(requestGeneration: Long, currentGeneration: Long, sessionValid: Boolean) =
        requestGeneration == currentGeneration && sessionValid

    /**
     * When hidden is true, the script marks the page data as not visible, pauses every audio and
     * video element and stops their media tracks. Only tutor pages get the extra tutor visibility
     * event.
     */
    fun visibilityScript(hidden: Boolean, tutor: Boolean) = """
        (function () {
          var data = window.__FENNEVAN_APP_DATA__;
          if (data && data.env === 'android-webview') {
            data.isVisible = ${!hidden};
            data.visibility = '${if (hidden) "hidden" else "visible"}';
          }
          window.dispatchEvent(new CustomEvent('fennevan:visibility-change', { detail: { hidden: $hidden } }));
          ${if (tutor) "window.dispatchEvent(new CustomEvent('fennevan:tutor-visibility', { detail: { hidden: $hidden } }));" else ""}
          if ($hidden) {
            document.querySelectorAll('audio, video').forEach(function (media) {
              media.pause();
              if (media.srcObject && media.srcObject.getTracks) {
                media.srcObject.getTracks().forEach(function (track) { track.stop(); });
              }
            });
          }
        })();
    """.trimIndent()
}
