/*
 * Names the known ad networks as singletons with display names, while Unknown carries any other
 * name as its own display name.
 */
package io.cloudx.sdk.internal

sealed class AdNetwork(val networkName: String) {
    data object InMobi : AdNetwork("InMobi")
    data object UnityAds : AdNetwork("Unity Ads")
    data object Vungle : AdNetwork("Vungle")
    data object Mintegral : AdNetwork("Mintegral")
    data object Meta : AdNetwork("Meta")
    data object Magnite : AdNetwork("Magnite")
    data object CloudX : AdNetwork("CloudX")
    data class Unknown(val name: String) : AdNetwork(name)

    companion object {
        /**
         * Built once on first use; lists the seven named networks alphabetically and never
         * includes Unknown.
         */
        val entries: List<AdNetwork> by lazy {
            listOf(CloudX, InMobi, Magnite, Meta, Mintegral, UnityAds, Vungle)
        }
    }
}
