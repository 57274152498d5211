/*
 * Wraps the Activity passed to an adapter when an ad is shown.
 */
package io.cloudx.sdk.internal.adapter

import android.app.Activity
import io.cloudx.sdk.adapter.CloudXAdapterShowParams

internal class ShowParamsImpl(
    override val activity: Activity,
) : CloudXAdapterShowParams
