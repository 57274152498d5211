/*
 * Shows banner ads: a coroutine waits for SDK initialization, validates the ad unit and builds a
 * banner manager, which then adds and removes banner views here through a container callback. Each
 * banner view is wrapped in its own hidden full-size layer, and only the last layer in the list is
 * made visible. Listeners are copied to the manager when it is created. Placement, custom data and
 * bid extras are read through providers whenever the manager asks. Before the manager exists, load
 * either reports an error or does nothing, while the auto-refresh calls wait for the init job.
 * destroy tears down the manager, coroutines and tracker, then detaches the view.
 */
package io.cloudx.sdk.internal.ads.banner

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import io.cloudx.sdk.CloudXAdRevenueListener
import io.cloudx.sdk.CloudXAdView
import io.cloudx.sdk.CloudXAdViewListener
import io.cloudx.sdk.CloudXError
import io.cloudx.sdk.CloudXErrorCode
import io.cloudx.sdk.internal.AdType
import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.CXSdk
import io.cloudx.sdk.internal.ads.PubBidRequestExtras
import io.cloudx.sdk.internal.common.createViewabilityTracker
import io.cloudx.sdk.internal.config.validateBannerAdUnit
import io.cloudx.sdk.internal.initialization.InitializationState
import io.cloudx.sdk.internal.size
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.dpToPx
import io.cloudx.sdk.internal.util.guardDestroyed
import io.cloudx.sdk.toCloudXError
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONException

@SuppressLint("ViewConstructor")
internal class CXAdView(
    context: Context,
    private val adUnitId: String,
    private val adType: AdType,
) : CloudXAdView(context) {

    private val logger = CXLogger.forAdUnit("CXAdView", adUnitId)
    private val scope = ThreadUtils.createMainScope("CXAdView")
    private var bannerManager: BannerManager? = null
    private var initError: CloudXError? = null
    /**
     * Seeded with isShown at construction and afterwards updated only by onVisibilityChanged; the
     * tracker built from it supplies the isViewable value handed to the banner manager.
     */
    private val shownState = MutableStateFlow(isShown)
    private val viewabilityTracker = createViewabilityTracker(scope, shownState)
    private var placement: String? = null
    private var customData: String? = null
    private val bidRequestExtras = PubBidRequestExtras()
    /**
     * Pairs a banner view, null for an empty layer, with its wrapping container; new layers go to
     * index 0, so the last element is the oldest layer still present.
     */
    private val bannerLayers = mutableListOf<Pair<View?, ViewGroup>>()

    /**
     * If the manager does not exist yet, the init job copies the current value across once it
     * creates one.
     */
    override var listener: CloudXAdViewListener? = null
        set(value) {
            field = value
            bannerManager?.listener = value
        }

    override var revenueListener: CloudXAdRevenueListener? = null
        set(value) {
            field = value
            bannerManager?.revenueListener = value
        }

    @Volatile
    private var destroyed = false

    private fun createAdViewContainer(): CXAdViewContainer {
        return object : CXAdViewContainer {
            override fun onAdd(bannerView: View) {
                addBannerView(bannerView)
            }

            override fun onRemove(bannerView: View) {
                removeBannerView(bannerView)
            }
        }
    }

    /**
     * The banner is sized from the ad type's dp dimensions converted to pixels and centred; the
     * new container starts GONE and is revealed only by showLastLayer.
     */
    private fun addBannerView(bannerViewToAdd: View?): ViewGroup {
        val container = FrameLayout(context).apply {
            this.visibility = GONE
            bannerViewToAdd?.let {
                try {
                    val size = adType.size()
                    val adViewWidthPx = dpToPx(context, size.w)
                    val adViewHeightPx = dpToPx(context, size.h)
                    addView(
                        bannerViewToAdd,
                        FrameLayout.LayoutParams(adViewWidthPx, adViewHeightPx, Gravity.CENTER)
                    )
                    logger.i("added banner view to the background layer: ${it.javaClass.simpleName}")
                } catch (e: Exception) {
                    logger.e("CXAdView exception during adding ad view ${it.javaClass.simpleName}", e)
                }
            }
        }
        // A banner view that did not end up inside this container, for example when addView
        // threw, gets no layer at all.
        if (bannerViewToAdd != null && bannerViewToAdd.parent != container) return container
        // Index 0 puts the new layer behind every existing child. After adding A then B the list
        // is [B, A] and A stays visible; removing A leaves [B], and B is then shown.
        addView(container, 0, createFullSizeLayoutParams())
        val newLayerData = bannerViewToAdd to container
        bannerLayers.add(0, newLayerData)
        showLastLayer()
        return container
    }

    private fun createFullSizeLayoutParams() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    )

    /**
     * An index of -1 removes nothing, but the last layer is still made visible.
     */
    private fun removeLayerAt(idx: Int) {
        if (idx >= 0) {
            val (_, layoutContainer) = bannerLayers.removeAt(idx)
            removeView(layoutContainer)
        }
        showLastLayer()
    }

    private fun removeBannerView(bannerView: View?) {
        // Matches by equality and removes only the first matching layer.
        val idx = bannerLayers.indexOfFirst { (addedBannerView, _) -> addedBannerView == bannerView }
        removeLayerAt(idx)
    }

    private fun showLastLayer() {
        bannerLayers.lastOrNull()?.second?.visibility = VISIBLE
    }

    // BannerManager needs AdViewContainer on init.
    // If the ad unit validation fails, the error is kept and reported on `load()`.
    private val initJob = scope.launch {
        // Suspends until the SDK reports Initialized, which is why the cast below cannot fail.
        val cloudXInitState = CXSdk.instance.initState.first { it is InitializationState.Initialized }

        val cloudXIntegrationState = cloudXInitState as InitializationState.Initialized

        when (val validationResult = cloudXIntegrationState.sdkContext.config.validateBannerAdUnit(adUnitId, adType)) {
            is CXResult.Failure -> {
                // Kept so that every later load call reports this error instead of loading.
                initError = validationResult.error
                logger.e(initError!!.formattedMessage)
                return@launch
            }

            is CXResult.Success -> {
                // Placement and custom data are passed as lambdas, so values set after this point
                // are still read whenever the manager calls them.
                bannerManager = cloudXIntegrationState.sdkContext.bannerManagerFactory.createBannerManager(
                    context = context,
                    adUnit = validationResult.value,
                    adType = adType,
                    adViewContainer = createAdViewContainer(),
                    bannerVisibility = viewabilityTracker.isViewable,
                    placementProvider = { placement },
                    customDataProvider = { customData },
                    pubBidRequestExtrasProvider = PubBidRequestExtrasProvider(bidRequestExtras),
                )
                bannerManager?.listener = listener
                bannerManager?.revenueListener = revenueListener
            }
        }
    }

    override fun destroy() {
        logger.i("destroy()")
        // A second destroy call returns here without repeating teardown.
        if (guardDestroyed(destroyed, logger, "destroy")) return
        destroyed = true

        // Going through the setters also clears the manager's listeners before it is destroyed.
        listener = null
        revenueListener = null
        bannerManager?.destroy()
        bannerManager = null
        initJob.cancel()
        scope.cancel()
        viewabilityTracker.destroy()
        (parent as? ViewGroup)?.removeView(this)
    }

    override fun load() {
        logger.i("load()")
        if (guardDestroyed(destroyed, logger, "load")) return

        // The callback is launched on the main scope, so it runs after load has returned.
        initError?.let { error ->
            scope.launch { listener?.onAdLoadFailed(adUnitId, error) }
            return
        }

        bannerManager?.let {
            bannerManager?.load()
            return
        }

        // A load made while the SDK is still initializing is dropped without a callback; only the
        // Uninitialized state produces an error.
        val sdkState = CXSdk.instance.initState.value
        if (sdkState is InitializationState.Uninitialized) {
            val initError = CloudXErrorCode.NOT_INITIALIZED.toCloudXError()
            logger.e(initError.formattedMessage)
            scope.launch { listener?.onAdLoadFailed(adUnitId, initError) }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Any value other than VISIBLE, such as INVISIBLE or GONE, marks the view as not shown,
        // including changes reported for an ancestor view.
        shownState.value = visibility == VISIBLE
    }

    override fun setCustomData(customData: String?) {
        this.customData = customData
    }

    @Throws(JSONException::class)
    override fun setExtraParameter(key: String, value: Any?) {
        // A JSONException raised while storing the value reaches the caller, as the annotation
        // declares.
        bidRequestExtras.set(key, value)
    }

    override fun setPlacement(placement: String?) {
        this.placement = placement
    }

    override fun startAutoRefresh() {
        logger.i("startAutoRefresh()")
        if (guardDestroyed(destroyed, logger, "startAutoRefresh")) return

        // Joining the init job delays the call until setup has finished; if validation failed, the
        // manager is null and nothing happens.
        scope.launch {
            initJob.join()
            bannerManager?.startAutoRefresh()
        }
    }

    override fun stopAutoRefresh() {
        logger.i("stopAutoRefresh()")
        if (guardDestroyed(destroyed, logger, "stopAutoRefresh")) return

        // Waits for the init job in the same way as startAutoRefresh, so a stop issued right after
        // a start is applied after it.
        scope.launch {
            initJob.join()
            bannerManager?.stopAutoRefresh()
        }
    }
}
