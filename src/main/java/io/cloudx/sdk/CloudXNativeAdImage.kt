package io.cloudx.sdk

import android.graphics.drawable.Drawable
import android.net.Uri

/**
 * Represents an image in a CloudX Native Ad.
 *
 * @property drawable An optional [Drawable] for the image.
 * @property uri An optional [Uri] representing the image source location.
 */
class CloudXNativeAdImage internal constructor(
    val drawable: Drawable? = null,
    val uri: Uri? = null,
)
