package com.jalvofen.panda.app.ad.cloudx.bid

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.ad.AdPosition
import java.util.UUID
import java.util.concurrent.atomic.AtomicReference

/**
 * 进程内"当前填价班次"token 管理中心。
 *
 * 调用 [start] 产生新 bid 班次，将 8 位 ID + country_tier + floor_at_start 注入 OCR 埋点参数。
 *
 * **进程级单例，无持久化**：冷启动后 [get] 返 null，[decorate] 透传原 params 不注入字段。
 *
 * 线程安全：用 [AtomicReference] 持有。
 */
object BidSession {

    /**
     * Field names that decorate writes into event params. Renaming them changes the reported field
     * names.
     */
    const val PARAMS_BID_SESSION_ID = "bid_session_id"
    const val PARAMS_COUNTRY_TIER = "country_tier"
    const val PARAMS_FLOOR_AT_START = "floor_at_start"

    data class Snapshot(
        val bidSessionId: String,
        val floorAtStart: Double?,
        val countryTier: String,
        val startedAt: Long,
    )

    /**
     * Holds only the latest snapshot. Each start replaces it, so later events carry the newest
     * session id.
     */
    private val currentSnapshot = AtomicReference<Snapshot?>(null)

    /**
     * 启动新的"填价班次"，班次 ID 取随机 UUID 的前 8 位。
     */
    fun start(floorAtStart: Double?, countryTier: String): Snapshot {
        /**
         * Eight characters of the UUID string, taken before its first hyphen. Ids are short, so
         * they are not guaranteed unique across sessions.
         */
        val sid = UUID.randomUUID().toString().take(8)
        val snapshot = Snapshot(
            bidSessionId = sid,
            floorAtStart = floorAtStart,
            countryTier = countryTier,
            startedAt = System.currentTimeMillis(),
        )
        currentSnapshot.set(snapshot)
        LogUtils.debugInfo(
            "广告服务-CXbid-Session",
            "新比价会话 sid=$sid floor=$floorAtStart tier=$countryTier"
        )
        return snapshot
    }

    /**
     * 当前快照。尚未调用 [start] 时返 null。
     */
    fun get(): Snapshot? = currentSnapshot.get()

    /**
     * 把当前 snapshot 的字段注入到 [params] 中。
     *
     * - snapshot 非 null：注入 bid_session_id / country_tier / floor_at_start（floor null 时填 0.0）
     * - snapshot 为 null：params 原样透传，不注入字段
     *
     * 返回原 params 引用，调用方无需关心是否实际注入。
     */
    fun decorate(params: MutableMap<String, Any?>): MutableMap<String, Any?> {
        // The snapshot is read once, so all three fields come from the same session even if start
        // runs concurrently.
        currentSnapshot.get()?.let { s ->
            params[PARAMS_BID_SESSION_ID] = s.bidSessionId
            params[PARAMS_COUNTRY_TIER] = s.countryTier
            // A null floor is written as 0.0, so all three keys are present whenever a session
            // exists.
            params[PARAMS_FLOOR_AT_START] = s.floorAtStart ?: 0.0
        }
        return params
    }

    /**
     * 仅对 OCR 位置事件注入会话字段；非 OCR 事件保持原 params 不变。
     *
     * 判定规则：params 含 Ad_Position 字段且为 [AdPosition.Ocr.value] → 注入；
     * 其他情况（非 OCR / 缺 Ad_Position 字段）跳过。
     */
    fun decorateIfOcrAdEvent(params: MutableMap<String, Any?>) {
        // If Ad_Position is missing or not a String, the method returns without changing params.
        val adPosition = params["Ad_Position"] as? String ?: return
        if (adPosition != AdPosition.Ocr.value) return
        decorate(params)
    }

    /**
     * 便捷函数：内部 mutableMapOf + decorate。
     * 调用方只需 decoratedParams(KEY to value, ...)。
     */
    fun decoratedParams(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> {
        // Later pairs overwrite earlier ones with the same key. The session fields then overwrite
        // any same-named keys passed in.
        val m = mutableMapOf<String, Any?>(*pairs)
        return decorate(m)
    }
}
