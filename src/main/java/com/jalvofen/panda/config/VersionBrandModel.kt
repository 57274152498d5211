/*
 * Brand, model and version are all nullable, and all three decide equality.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class VersionBrandModel(val brand: String?,val model: String?,val version:Int?): Serializable {
}
