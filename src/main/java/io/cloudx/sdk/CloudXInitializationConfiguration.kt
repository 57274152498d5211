package io.cloudx.sdk

/**
 * Configuration for initializing the CloudX SDK.
 *
 * @property appKey CloudX app key.
 * @property pluginVersion Optional plugin or wrapper version string, such as "unity-1.2.3" or "react-native-0.10.5".
 */
class CloudXInitializationConfiguration private constructor(
    val appKey: String,
    val pluginVersion: String?,
) {

    /**
     * Builder for constructing a [CloudXInitializationConfiguration] instance.
     *
     * @param appKey CloudX app key (required).
     */
    class Builder(private val appKey: String) {

        /**
         * Stays null unless setPluginVersion is called, so build() then yields a null
         * pluginVersion.
         */
        private var pluginVersion: String? = null

        /**
         * Sets the optional plugin or wrapper version string to identify the SDK integration environment.
         * Example formats: "unity-1.2.3", "react-native-0.10.5", "flutter-2.0.0".
         *
         * @param pluginVersion The version string of the plugin/wrapper.
         */
        fun setPluginVersion(pluginVersion: String): Builder = apply {
            // A repeated call replaces the earlier value; apply returns the builder for chaining.
            this.pluginVersion = pluginVersion
        }

        /**
         * Builds the [CloudXInitializationConfiguration] instance using the configured values.
         *
         * @return A new [CloudXInitializationConfiguration] instance.
         */
        fun build(): CloudXInitializationConfiguration =
            CloudXInitializationConfiguration(
                appKey = appKey,
                pluginVersion = pluginVersion
            )
    }

    companion object {
        /**
         * Creates a new [Builder] for initializing CloudX SDK configuration.
         *
         * @param appKey CloudX app key (required).
         * @return A [Builder] instance.
         */
        @JvmStatic
        fun builder(appKey: String): Builder = Builder(appKey)
    }
}
