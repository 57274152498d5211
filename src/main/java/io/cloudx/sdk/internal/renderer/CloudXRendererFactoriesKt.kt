/*
 * Holds the package-level logger that the renderer factories use for their debug messages.
 */
@file:JvmName("CloudXRendererFactoriesKt")

package io.cloudx.sdk.internal.renderer

import io.cloudx.sdk.CloudXLogger
import io.cloudx.sdk.internal.CXLogger

internal val logger: CloudXLogger = CXLogger.forComponent("CloudXRenderer")
