/*
 * Version name and code that params implementations copy into their own fields.
 */
package io.cloudx.sdk.internal.adapter

internal val sdkVersion: String = "3.2.0"

internal val sdkVersionCode: Int = 30200
