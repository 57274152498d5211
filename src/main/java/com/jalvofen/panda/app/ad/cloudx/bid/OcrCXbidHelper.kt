/*
 * Picks which of three interstitial sources to show at the OCR position by comparing their
 * normalized eCPM. loadAds starts a bid session and builds a serial AdMob chain from unit ids
 * chosen for the floor, loading them one at a time. It also loads the fallback helper and, when
 * the SDK is initialized, CloudX. showAd calls pickWinner, which prices each ready source from its
 * load value, an estimate or a debug override, stores the outcome in lastBidResult, logs a
 * decision event and hands wrapped callbacks to the winner's helper. A successful show writes the
 * winner's eCPM back as the session floor for the next load, so loadAds must run before AdMob can
 * compete.
 */
package com.jalvofen.panda.app.ad.cloudx.bid

import android.app.Activity
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.analytics.FirebaseLogger
import com.jalvofen.panda.app.ad.AdPosition
import com.jalvofen.panda.app.ad.AdStatus
import com.jalvofen.panda.app.ad.cloudx.CloudXHandler
import com.jalvofen.panda.app.ad.cloudx.CloudXInterstitialAdHelper
import com.jalvofen.panda.app.ad.helper.InterstitialAdHelper
import com.jalvofen.panda.app.ad.helper.SingleInterstitialAdHelper
import com.jalvofen.panda.app.ad.manager.AdCallbacks
import com.jalvofen.panda.app.ad.manager.AdUnitIds
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * OCR 位竞价助手（CXbid = CloudX + bid）
 *
 * 三路广告：
 *   1. AdMob 多 AdUnit 串行（按 floor 选取 id，串行不并发）
 *   2. InterstitialAdHelper —— 兜底
 *   3. CloudX（CloudXInterstitialAdHelper）
 *
 * 展示时按各路归一后的 eCPM 比价，展示胜者。
 */
object OcrCXbidHelper {

    // ── 竞价路由层 State ──────────────────────────────────────
    // 最近一次 loadAds 使用的 floor（比价日志用）
    @Volatile private var lastFloor: Double? = null
    // 最近一次展示阶段的比价结果，供 ads_bid_decision 事件使用
    @Volatile private var lastBidResult: BidResult? = null

    // AdMob helper 本地缓存：key = "$adUnitId|$effectiveLoadAdUnitId"
    private val admobHelperCache = ConcurrentHashMap<String, SingleInterstitialAdHelper>()

    // 当前 loadAds 的 AdMob helper 链
    private val admobHelperChain = CopyOnWriteArrayList<SingleInterstitialAdHelper>()

    // ── 竞价分发 ────────────────────────────────────────────

    private sealed class Winner(val value: Double) {
        // An AdMob winner keeps its helper so showAd can call it directly and bucket can look up
        // its unitId; the other two routes map to singleton helpers.
        class Admob(val helper: SingleInterstitialAdHelper, value: Double) : Winner(value)
        class Fallback(value: Double) : Winner(value)
        class CloudX(value: Double) : Winner(value)

        // Only AdMob winners need a lookup; the other routes report a fixed bucket equal to their
        // platform name.
        val bucket: String
            get() = when (this) {
                is Admob    -> AdmobBucketResolver.bucketFor(helper.unitId)
                is Fallback -> "Fallback"
                is CloudX   -> "CloudX"
            }

        /** 事件中的平台名 */
        val platform: String
            get() = when (this) {
                is Admob    -> "Admob"
                is Fallback -> "Fallback"
                is CloudX   -> "CloudX"
            }

        // Used by the winner and candidate log lines, for example
        // "CloudX(bucket=CloudX,value=2.5)".
        override fun toString() = "$platform(bucket=$bucket,value=$value)"
    }

    /**
     * AdMob ad unit id → bucket 名映射（用于胜者日志与竞价事件）。
     */
    private object AdmobBucketResolver {
        /**
         * Built on first lookup, so the AdUnitIds constants are read only when a bucket is first
         * needed.
         */
        private val bucketMap: Map<String, String> by lazy { buildBucketMap() }

        private fun buildBucketMap(): Map<String, String> = mapOf(
            AdUnitIds.OCR_A1 to "A1",
            AdUnitIds.OCR_B1 to "B1",
            AdUnitIds.OCR_A3 to "A3",
            AdUnitIds.OCR_B2 to "B2",
            AdUnitIds.OCR_A5 to "A5"
        )

        /**
         * Any unit id outside the five mapped entries is reported as "unknown" in logs and events.
         */
        fun bucketFor(adUnitId: String): String = bucketMap[adUnitId] ?: "unknown"
    }

    /**
     * 竞价结果：胜者 + 败者 + 各自取值来源。ads_bid_decision 事件用。
     */
    private data class BidResult(
        val winner: Winner,
        val losers: List<Winner>,
        val winnerValueSource: String,
        val loserValueSources: List<String>
    )

    /**
     * 单次展示收入（USD）× 1000 = eCPM；无值时用 fallbackEcpm。
     */
    private fun toEcpm(singleImpressionUsd: Double?, fallbackEcpm: Double): Double =
        (singleImpressionUsd?.times(1000.0)) ?: fallbackEcpm

    // ── Fallback helper 访问点 ────────────────────────────────

    private fun getFallbackHelper(): InterstitialAdHelper = InterstitialAdHelper

    // ── 当前可展示广告的 ad unit id ────────────────────────

    val readyAdId: String get() {
        // Calls pickWinner with isShowPhase false, so reading this property neither logs the
        // comparison nor overwrites lastBidResult.
        return when (val w = pickWinner(isShowPhase = false)) {
            is Winner.Admob    -> w.helper.unitId
            is Winner.Fallback -> getFallbackHelper().ad.adUnitId
            is Winner.CloudX   -> CloudXInterstitialAdHelper.ad.adUnitId
            // When no route is ready, callers get an empty id rather than null.
            null               -> ""
        }
    }

    // ── 公开 API ─────────────────────────────────────────────

    /** 三路是否有任意可用 */
    fun isReadyToShowAd(): Boolean = pickWinner(isShowPhase = false) != null

    /**
     * 触发三路加载。
     *   1. 读取 session floor，开启新的竞价会话
     *   2. AdMob 串行链：selectAdmobAdUnitIds(floor) → getOrCreateAdmobHelper 进 helper chain → loadNextInChain
     *   3. 并发加载 fallback（InterstitialAdHelper）和 CloudX（CloudXInterstitialAdHelper）
     *   4. 胜负在 showAd 时比价决定，无需在此定胜负
     */
    fun loadAds() {
        // The floor comes from the session store, and lastFloor keeps a copy so the show-phase log
        // can print the floor this load used.
        val floor = SessionFloorStore.getFloor()
        lastFloor = floor
        // The returned snapshot supplies the trace id and tier that prefix every log line of this
        // session.
        val snap = BidSession.start(floor, OcrFloorPriceConfig.currentTier.name)

        val trace = snap.bidSessionId
        val tier = snap.countryTier
        LogUtils.debugInfo("广告服务-CXbid", "[$trace] loadAds floor=$floor tier=$tier")

        // ── 1. AdMob 串行链 ────────────────────────────────────
        val admobIds = OcrFloorPriceConfig.selectAdmobAdUnitIds(floor)
        LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob 待请求 ${admobIds.size} 个 id：$admobIds")
        // Clearing first drops helpers from the previous load out of the competition even if they
        // are still ready; their instances stay in admobHelperCache and are reused when the same
        // id is selected again.
        admobHelperChain.clear()
        for (adUnitId in admobIds) {
            // The order of admobIds is both the serial load order and the priority order
            // pickWinner uses to pick the first ready AdMob helper.
            admobHelperChain.add(getOrCreateAdmobHelper(adUnitId))
        }
        // Only index 0 starts here; later helpers load only when an earlier one reports failure.
        loadNextInChain(0, trace)

        // ── 2. 并发加载 Fallback 和 CloudX ────────────────────
        getFallbackHelper().loadAdOfReload()
        // The fallback always loads, but CloudX loads only after its SDK is initialized.
        if (CloudXHandler.isInit()) {
            CloudXInterstitialAdHelper.loadAd { result ->
                LogUtils.debugInfo("广告服务-CXbid", "[$trace] CloudX load 结果：$result")
            }
        }
    }

    /**
     * 预热 CloudX 加载，减少 OCR 位首次展示前的等待（已就绪则 no-op）。
     */
    fun preheatCloudX() {
        // Nothing is triggered before initialization, and an ad that is already ready is not
        // reloaded.
        if (!CloudXHandler.isInit()) return
        if (CloudXInterstitialAdHelper.isReadyToShowAd()) return
        LogUtils.debugInfo("广告服务-CXbid", "preheatCloudX: 触发 CloudX OCR 位预加载")
        CloudXInterstitialAdHelper.loadAd { result ->
            LogUtils.debugInfo("广告服务-CXbid", "preheatCloudX 结果：$result")
        }
    }

    /**
     * 展示最优广告，经竞价。
     *
     *   1. 竞价 → 胜者（AdMob [ready] / Fallback / CloudX）；无胜者时记录事件并回调失败
     *   2. 包装外部回调后交由胜者所属 helper 展示
     *
     * @param externalCallbacks 调用方的回调，一律透传。
     */
    fun showAd(activity: Activity, externalCallbacks: AdCallbacks) {
        // The default show phase makes pickWinner log the comparison and record lastBidResult,
        // which logBidDecision reads below.
        val winner = pickWinner()
        // With no active session the trace is empty, and logging still proceeds.
        val trace = BidSession.get()?.bidSessionId ?: ""

        if (winner == null) {
            // A failed bid resets the session floor store before the event and failure callback
            // are sent.
            SessionFloorStore.reset()
            logNoWinner()
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] pickWinner 为空，无法展示")
            // No ad was involved, so the adUid argument is an empty string.
            externalCallbacks.onAdFailedToShow("CXbid no winner", "")
            return
        }

        LogUtils.debugInfo("广告服务-CXbid", "[$trace] 胜出：$winner")
        // Must follow pickWinner, because it reads the lastBidResult that call just wrote.
        logBidDecision()

        // The wrapper forwards every event to the caller and also updates the floor or clears
        // lastBidResult.
        val callbacks = wrapCallbacks(winner, externalCallbacks)
        when (winner) {
            is Winner.Admob    -> winner.helper.showAd(activity, callbacks)
            is Winner.Fallback -> getFallbackHelper().showAd(activity, callbacks)
            is Winner.CloudX   -> CloudXInterstitialAdHelper.showAd(activity, callbacks)
        }
    }

    /**
     * 清空 AdMob helper 缓存与当前串行链。
     */
    fun invalidateAdmobHelperCache() {
        // Dropping the cache forces new SingleInterstitialAdHelper instances on the next loadAds,
        // and clearing the chain removes every AdMob helper from the current competition.
        admobHelperCache.clear()
        admobHelperChain.clear()
        LogUtils.debugInfo("广告服务-CXbid", "invalidateAdmobHelperCache: helper 缓存已清空")
    }

    // ── 内部：竞价路由 ──────────────────────────────────────

    /**
     * 竞价：比较三路归一 eCPM，取最高者。
     *
     * [isShowPhase] 为 true 时输出比价日志并记录 [lastBidResult]。
     *
     * 取值来源：
     *   AdMob   = currentLoadAdValue 换算 eCPM；无则 OcrFloorPriceConfig.estimateAdmobEcpm(unitId)
     *   CloudX  = currentLoadAdValue 换算 eCPM；无则 OcrFloorPriceConfig.cloudxFloor
     *   Fallback= currentLoadAdValue 换算 eCPM；无则 1.0
     * CXbidDebugOverride 设置的调试值优先。
     */
    private fun pickWinner(isShowPhase: Boolean = true): Winner? {
        // Runs on every readiness check as well as at show time, so it must stay free of side
        // effects unless isShowPhase is true.
        val trace = BidSession.get()?.bidSessionId ?: ""

        // Only the first ready helper in chain order competes; other ready AdMob helpers in the
        // chain are ignored.
        val admobReady = admobHelperChain.firstOrNull { it.isReadyToShowAd() }
        val fallbackHelper = getFallbackHelper()
        val fallbackReady = fallbackHelper.isReadyToShowAd()
        val cloudxReady = CloudXInterstitialAdHelper.isReadyToShowAd()

        if (isShowPhase) {
            val floorSnapshot = lastFloor
            val activeCount = admobHelperChain.size
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] ===== 比价开始 floor=$floorSnapshot activeAdmob=$activeCount =====")
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] 就绪状态 admob=${admobReady?.unitId ?: "none"} fallback=$fallbackReady cloudx=$cloudxReady")
        }

        // Returns before any value lookup, so with nothing ready no estimate or override is
        // consulted.
        if (admobReady == null && !fallbackReady && !cloudxReady) {
            if (isShowPhase) LogUtils.debugInfo("广告服务-CXbid", "[$trace] 三路均未就绪，返回 null")
            return null
        }

        // 各路原始 load 值（USD）+ 来源标签（无 load 值时标估算来源）
        val admobRaw = admobReady?.let { it.ad.currentLoadAdValue }
        // These labels feed the ads_bid_decision event and become "debug_override" when an
        // override applies below.
        var admobValueSource = when {
            admobReady == null -> "n/a"
            admobRaw != null   -> "loadAdValue"
            else               -> "floor_table_estimate"
        }
        // The CloudX load value is read only when CloudX is ready; otherwise the raw value stays
        // null.
        val cloudxRaw = if (cloudxReady) CloudXInterstitialAdHelper.ad.currentLoadAdValue else null
        var cloudxValueSource = when {
            !cloudxReady      -> "n/a"
            cloudxRaw != null -> "cloudXAd.revenue"
            else              -> "cloudx_floor_estimate"
        }
        val fallbackRaw = if (fallbackReady) fallbackHelper.ad.currentLoadAdValue else null
        var fallbackValueSource = when {
            !fallbackReady      -> "n/a"
            fallbackRaw != null -> "loadAdValue"
            else                -> "floor_table_estimate"
        }

        // A load value of 0.0025 USD becomes 2.5 eCPM; with no load value the floor-table estimate
        // for that unit id is used, and 0.0 only when AdMob is not ready, in which case it is
        // excluded anyway.
        var admobEcpm = toEcpm(admobRaw, admobReady?.let { OcrFloorPriceConfig.estimateAdmobEcpm(it.unitId) } ?: 0.0)
        var cloudxEcpm = toEcpm(cloudxRaw, if (cloudxReady) OcrFloorPriceConfig.cloudxFloor else 0.0)
        // The fallback defaults to 1.0 eCPM when it has no load value; this is computed even when
        // it is not ready, but only ready routes become candidates.
        var fallbackEcpm = toEcpm(fallbackRaw, 1.0)

        // 调试覆盖值优先于 load 值与估算
        admobReady?.let { CXbidDebugOverride.getAdmobEcpmOverride(it.unitId) }?.let { admobEcpm = it }
        // Overrides apply only to ready routes, so a debug value cannot make a route win that has
        // no ad loaded.
        if (cloudxReady) CXbidDebugOverride.cloudxEcpmOverride?.let { cloudxEcpm = it }
        if (fallbackReady) CXbidDebugOverride.fallbackEcpmOverride?.let { fallbackEcpm = it }
        // The AdMob override is looked up a second time here only to relabel the value source.
        if (admobReady?.let { CXbidDebugOverride.getAdmobEcpmOverride(it.unitId) } != null) {
            admobValueSource = "debug_override"
        }
        if (cloudxReady && CXbidDebugOverride.cloudxEcpmOverride != null) {
            cloudxValueSource = "debug_override"
        }
        if (fallbackReady && CXbidDebugOverride.fallbackEcpmOverride != null) {
            fallbackValueSource = "debug_override"
        }

        if (isShowPhase) {
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob    rawLoad=${admobRaw ?: "-"} ecpm=$admobEcpm src=$admobValueSource id=${admobReady?.unitId ?: "-"}")
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] CloudX   rawLoad=${cloudxRaw ?: "-"} ecpm=$cloudxEcpm src=$cloudxValueSource network=${if (cloudxReady) CloudXInterstitialAdHelper.ad.currentNetworkName else "-"}")
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] Fallback rawLoad=${fallbackRaw ?: "-"} ecpm=$fallbackEcpm src=$fallbackValueSource id=${OcrFloorPriceConfig.FALLBACK_AD_UNIT_ID}")
        }
        // 构建候选（只含就绪的路），eCPM 相同时先入者胜
        val candidates = listOfNotNull(
            if (cloudxReady) Winner.CloudX(cloudxEcpm).let { it to cloudxValueSource } else null,
            if (admobReady != null) Winner.Admob(admobReady, admobEcpm).let { it to admobValueSource } else null,
            if (fallbackReady) Winner.Fallback(fallbackEcpm).let { it to fallbackValueSource } else null
        )
        // maxByOrNull keeps the first maximum in list order, so ties go to CloudX, then AdMob,
        // then Fallback; for example CloudX 2.0 and AdMob 2.0 yields CloudX.
        val top = candidates.maxByOrNull { it.first.value }?.first
        if (isShowPhase) {
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] 候选(eCPM)=${candidates.joinToString(" | ") { "${it.first}" }}")
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] ===== 比价结束 胜出：$top =====")
        }

        // 落地胜者 + 败者供展示时的竞价事件使用
        if (isShowPhase && top != null) {
            // Candidates are split by reference identity, so exactly the winning instance is
            // excluded from the losers.
            val losers = candidates.filter { it.first !== top }
            // Recorded only at show time; the wrapped callbacks clear it when the ad closes, fails
            // or is rejected.
            lastBidResult = BidResult(
                winner = top,
                losers = losers.map { it.first },
                winnerValueSource = candidates.first { it.first === top }.second,
                loserValueSources = losers.map { it.second }
            )
        }

        // Null is impossible here once the early return passed, because at least one candidate
        // exists.
        return top
    }

    /**
     * 包装外部回调：展示成功时用胜者的 load 值（eCPM）更新 session floor；
     * 关闭、展示失败或被拒时清除 lastBidResult。
     */
    private fun wrapCallbacks(winner: Winner, external: AdCallbacks): AdCallbacks =
        AdCallbacks(
            onAdShowSuccess = { adUid ->
                external.onAdShowSuccess(adUid)
                val snap = BidSession.get()
                val trace = snap?.bidSessionId ?: ""
                // 本次展示的 eCPM 写入 SessionFloorStore，作为下一次加载的 floor
                when (winner) {
                    is Winner.Admob -> {
                        // The floor is recomputed from the helper's current load value at show
                        // time, and debug overrides are not applied, so it can differ from the
                        // value that won the bid.
                        val winnerEcpm = toEcpm(
                            winner.helper.ad.currentLoadAdValue,
                            OcrFloorPriceConfig.estimateAdmobEcpm(winner.helper.unitId)
                        )
                        SessionFloorStore.updateFloor(winnerEcpm, "show_admob_load")
                        LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob show 成功，粗 floor(eCPM)=$winnerEcpm id=${winner.helper.unitId}")
                    }
                    is Winner.Fallback -> {
                        val fallbackMgr = getFallbackHelper().ad
                        // With no load value the fallback writes a floor of 1.0 eCPM, matching its
                        // bid default.
                        val winnerEcpm = toEcpm(fallbackMgr.currentLoadAdValue, 1.0)
                        SessionFloorStore.updateFloor(winnerEcpm, "show_fallback_load")
                        LogUtils.debugInfo("广告服务-CXbid", "[$trace] Fallback show 成功，粗 floor(eCPM)=$winnerEcpm id=${fallbackMgr.adUnitId}")
                    }
                    is Winner.CloudX -> {
                        val wonAd = CloudXInterstitialAdHelper.ad
                        // With no CloudX revenue the configured CloudX floor is written as the new
                        // session floor.
                        val winnerEcpm = toEcpm(wonAd.currentLoadAdValue, OcrFloorPriceConfig.cloudxFloor)
                        SessionFloorStore.updateFloor(winnerEcpm, "show_cloudx_load")
                        LogUtils.debugInfo("广告服务-CXbid", "[$trace] CloudX show 成功，粗 floor(eCPM)=$winnerEcpm network=${wonAd.currentNetworkName}")
                    }
                }
            },
            onAdClosed = { adUid -> external.onAdClosed(adUid); lastBidResult = null },
            onAdClick  = external.onAdClick,
            onAdFailedToShow = { msg, adUid -> external.onAdFailedToShow(msg, adUid); lastBidResult = null },
            onAdFailedOfReject = { external.onAdFailedOfReject(); lastBidResult = null }
        )

    // ── 内部：AdMob helper 链管理 ─────────────────────────────

    /**
     * 取或建 AdMob helper —— 以 "$adUnitId|$effectiveId" 为 cache key 复用已建的 helper
     */
    private fun getOrCreateAdmobHelper(adUnitId: String): SingleInterstitialAdHelper {
        // The loaded id may differ from the configured id under a debug override, and keying on
        // both keeps a separate helper for each override setting.
        val effectiveId = CXbidDebugOverride.effectiveLoadAdUnitId(adUnitId)
        val cacheKey = "$adUnitId|$effectiveId"
        // A cache hit returns the existing helper without building a new one.
        return admobHelperCache[cacheKey] ?: run {
            val helper = SingleInterstitialAdHelper(
                adUnitId = adUnitId,
                adPosition = AdPosition.Ocr,
                loadUnitId = effectiveId
            )
            // If another thread inserted the same key first, putIfAbsent returns that helper and
            // the new one is discarded, so every key maps to a single instance.
            admobHelperCache.putIfAbsent(cacheKey, helper) ?: helper
        }
    }

    /**
     * 串行加载 AdMob helper 链：失败则加载下一个，成功或已在加载/已就绪则停止（不并发）。
     */
    private fun loadNextInChain(index: Int, trace: String) {
        // Reaching the end means every selected id failed or was skipped, and AdMob stays absent
        // from the bid.
        if (index >= admobHelperChain.size) {
            LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob 串行链结束")
            return
        }
        val helper = admobHelperChain[index]
        // Each helper's result decides whether the chain advances, so at most one AdMob request is
        // in flight per chain.
        helper.loadAdOfReload { result ->
            when (result) {
                // Success stops the chain, and pickWinner will find this helper ready.
                AdStatus.SUCCESS -> {
                    LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob ${helper.unitId} load 成功，停止后续串行")
                }
                // Failure advances to the next id, which recurses until the chain is exhausted.
                AdStatus.FAIL -> {
                    LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob ${helper.unitId} load 失败，串行下一个")
                    loadNextInChain(index + 1, trace)
                }
                // LOADING stops the chain in both cases, so no second request overlaps a helper
                // that is already busy or ready.
                AdStatus.LOADING -> {
                    // helper 已 ready（缓存复用）或仍在加载，均停止串行
                    if (helper.isReadyToShowAd()) {
                        LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob ${helper.unitId} 已 ready（缓存复用），停止串行")
                    } else {
                        LogUtils.debugInfo("广告服务-CXbid", "[$trace] AdMob ${helper.unitId} 正在 load，停止串行等待回调")
                    }
                }
                else -> loadNextInChain(index + 1, trace)
            }
        }
    }

    // ── Bid Event ───────────────────────────────────────────

    /** ads_bid_decision：记录胜者与败者及各自取值来源。 */
    private fun logBidDecision() {
        // Without a recorded bid result no event is sent.
        val res = lastBidResult ?: return
        // Loser fields are comma-joined in candidate order, and loserValueSources lines up with
        // losers index by index.
        val params = BidSession.decoratedParams(
            "winner_platform" to res.winner.platform,
            "winner_bucket" to res.winner.bucket,
            "winner_value" to res.winner.value,
            "winner_value_source" to res.winnerValueSource,
            "loser_platforms" to res.losers.joinToString(",") { it.platform },
            "loser_buckets" to res.losers.joinToString(",") { it.bucket },
            "loser_values" to res.losers.joinToString(",") { "${it.value}" },
            "loser_value_sources" to res.loserValueSources.joinToString(",")
        )
        FirebaseLogger.logEvent("ads_bid_decision", params)
    }

    /**
     * ads_bid_no_winner：三路均未就绪时记录各路状态，便于定位哪一路没有广告。
     */
    private fun logNoWinner() {
        // Readiness is read again when logging, so it may differ from what pickWinner saw a moment
        // earlier.
        val admobReady = admobHelperChain.firstOrNull { it.isReadyToShowAd() }
        val params = mutableMapOf(
            "Ad_Position" to AdPosition.Ocr.value,
            "admob_ready" to (admobReady != null),
            "admob_unit" to (admobReady?.unitId ?: ""),
            "admob_active_count" to admobHelperChain.size,
            "cloudx_init" to CloudXHandler.isInit(),
            "cloudx_ready" to CloudXInterstitialAdHelper.isReadyToShowAd(),
            "fallback_ready" to getFallbackHelper().isReadyToShowAd()
        )
        FirebaseLogger.logEvent("ads_bid_no_winner", params)
    }

    /** 从 paid 事件的实际收入（USD）换算 eCPM 更新 floor；非正值忽略 */
    fun updateFloorFromPaidEvent(actualValueUsd: Double, source: String) {
        // Zero or negative revenue is ignored; 0.004 USD becomes a 4.0 eCPM floor, and the 0.0
        // default is never used because the value is non-null.
        if (actualValueUsd <= 0.0) return
        SessionFloorStore.updateFloor(toEcpm(actualValueUsd, 0.0), source)
    }

}
