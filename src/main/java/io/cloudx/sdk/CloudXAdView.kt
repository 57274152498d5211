/*
 * Declares an abstract FrameLayout ad view that must also be destroyable, leaving listeners,
 * placement, loading, custom data, extra parameters and auto refresh to subclasses.
 */
package io.cloudx.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import org.json.JSONException

/**
 * Only a Context constructor exists, so layout XML inflation cannot create this view.
 */
@SuppressLint("ViewConstructor")
abstract class CloudXAdView constructor(context: Context) : FrameLayout(context),
    CloudXDestroyable {

    abstract var listener: CloudXAdViewListener?
    abstract var revenueListener: CloudXAdRevenueListener?
    abstract fun setPlacement(placement: String?)
    abstract fun load()
    abstract fun setCustomData(customData: String?)

    /**
     * Java callers must handle JSONException from implementations.
     */
    @Throws(JSONException::class)
    abstract fun setExtraParameter(key: String, value: Any?)
    abstract fun startAutoRefresh()
    abstract fun stopAutoRefresh()
}
