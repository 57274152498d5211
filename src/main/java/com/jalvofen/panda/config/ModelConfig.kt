/*
 * Holds an optional model name in a Java-serializable value object.
 */
package com.jalvofen.panda.config

import java.io.Serializable

data class ModelConfig(
    val model: String?,
) : Serializable
