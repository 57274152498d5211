package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.CloudXDestroyable

/** Creative formats a CloudX bid can carry; only [HTML] is rendered. */
enum class CreativeType { HTML, MRAID, VAST }

/** Opens a click-through URI outside the ad; returns whether it was handled. */
fun interface ExternalLinkHandler {
    operator fun invoke(uri: String): Boolean
}

/** A full-screen creative rendered by the SDK itself. */
internal interface FullscreenAd<L : FullscreenAd.Listener> : CloudXDestroyable {
    var listener: L?
    fun load()
    fun show()

    interface Listener {
        fun onLoad()
        fun onLoadError()
        fun onShow()
        fun onShowError()
        fun onImpression()
        fun onClick()
        fun onComplete()
        fun onHide()
    }
}
