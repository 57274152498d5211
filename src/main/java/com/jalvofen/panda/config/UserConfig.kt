/*
 * Holds one non-null user id as a value object that Java serialization can write.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class UserConfig(val userId:String): Serializable {

}
