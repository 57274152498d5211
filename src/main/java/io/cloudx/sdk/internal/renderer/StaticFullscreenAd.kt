/*
 * Creates a StaticFullscreenAdImpl from the context, ad markup and listener, returned as a
 * FullscreenAd.
 */
package io.cloudx.sdk.internal.renderer

import android.content.Context

internal fun StaticFullscreenAd(
    context: Context,
    adm: String,
    listener: FullscreenAd.Listener?,
): FullscreenAd<FullscreenAd.Listener> = StaticFullscreenAdImpl(
    context = context,
    adm = adm,
    listener = listener
)
