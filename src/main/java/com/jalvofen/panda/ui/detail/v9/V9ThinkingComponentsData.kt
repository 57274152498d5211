/*
 * Wraps a nullable list of V9ThinkingComponent values, kept from code shrinking.
 */
package com.jalvofen.panda.ui.detail.v9

import androidx.annotation.Keep

@Keep
data class V9ThinkingComponentsData(val components: List<V9ThinkingComponent>?)
