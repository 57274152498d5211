package io.cloudx.sdk.internal

/** The network's identifier in bid requests and configuration ("meta", "unityads", ...). */
internal fun AdNetwork.toBidRequestString(): String = when (this) {
    AdNetwork.CloudX -> "cloudx"
    AdNetwork.InMobi -> "inmobi"
    AdNetwork.Magnite -> "magnite"
    AdNetwork.Meta -> "meta"
    AdNetwork.Mintegral -> "mintegral"
    AdNetwork.UnityAds -> "unityads"
    AdNetwork.Vungle -> "vungle"
    is AdNetwork.Unknown -> name
}

/**
 * Package prefix of the network's adapter objects (e.g. "io.cloudx.adapter.meta." + "Initializer");
 * null for networks without a separate adapter (CloudX renders its own bids).
 */
internal fun AdNetwork.toAdapterPackagePrefix(): String? = when (this) {
    AdNetwork.CloudX, AdNetwork.Magnite, is AdNetwork.Unknown -> null
    else -> "io.cloudx.adapter.${toBidRequestString()}."
}
