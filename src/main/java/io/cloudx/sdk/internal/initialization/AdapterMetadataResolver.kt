/*
 * Lists version metadata for the adapters present at runtime: for each AdNetwork with a package
 * prefix, it loads the `<prefix>MetadataProvider` object and copies its adapter and network SDK
 * versions. Networks that lack a prefix, or a loadable provider of the right type, are skipped, so
 * the list may be empty.
 */
package io.cloudx.sdk.internal.initialization

import io.cloudx.sdk.adapter.CloudXAdapterMetadataProvider
import io.cloudx.sdk.internal.AdNetwork
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.toAdapterPackagePrefix

internal class AdapterMetadataResolver {

    private val logger = CXLogger.forComponent("AdapterMetadataResolver")

    fun resolve(): List<AdapterMetadata> {
        return AdNetwork.entries.mapNotNull { network ->
            val prefix = network.toAdapterPackagePrefix() ?: return@mapNotNull null
            val className = "${prefix}MetadataProvider"
            // No tracker is passed here, so load failures are only logged and never reported as
            // telemetry.
            val provider = AdapterObjectLoader.load(className, logger) as? CloudXAdapterMetadataProvider
                ?: return@mapNotNull null
            logger.d("Discovered adapter metadata: network=${network.networkName}, adapterVersion=${provider.adapterVersion}, networkSdkVersion=${provider.networkSdkVersion}")
            AdapterMetadata(
                network = network,
                adapterVersion = provider.adapterVersion,
                networkSdkVersion = provider.networkSdkVersion,
            )
        }
    }
}
