/*
 * Pairs a nullable brand with a nullable version, both compared by value.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class VersionBrand(val brand: String?,val version:Int?):Serializable {
}
