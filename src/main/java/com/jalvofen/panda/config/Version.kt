/*
 * Wraps a version number that may be null, and compares by value.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class Version(val version:Int?):Serializable {
}
