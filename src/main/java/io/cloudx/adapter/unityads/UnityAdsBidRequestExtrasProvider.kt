package io.cloudx.adapter.unityads

import com.unity3d.ads.AdFormat

import io.cloudx.sdk.CloudXAdFormat

/**
 * Converts CloudX ad format to Unity Ads ad format.
 */
internal fun CloudXAdFormat.toUnityAdFormat(): AdFormat {
    // Matching is by enum name, so MREC shares the banner format and any format not listed falls
    // back to UNSPECIFIED.
    return when (name) {
        CloudXAdFormat.BANNER.name, CloudXAdFormat.MREC.name -> AdFormat.BANNER
        CloudXAdFormat.INTERSTITIAL.name -> AdFormat.INTERSTITIAL
        CloudXAdFormat.REWARDED.name -> AdFormat.REWARDED
        else -> AdFormat.UNSPECIFIED
    }
}
