/*
 * Holds six nullable rule lists, keyed by version, brand, model, user ID and their combinations;
 * Serializable.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class BlackConfig(
    val version: List<Version>?,
    val versionBrand: List<VersionBrand>?,
    val versionBrandModel: List<VersionBrandModel>?,
    val userIDs: List<UserConfig>?,
    val brands: List<BrandConfig>?,
    val models: List<ModelConfig>?
) : Serializable
