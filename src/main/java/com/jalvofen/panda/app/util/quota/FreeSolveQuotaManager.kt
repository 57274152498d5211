/*
 * A process-wide singleton that builds one FreeSolveQuota state machine, wires it to the app's
 * real storage, clock, experiment flag, membership check and logger, and forwards every public
 * call to it unchanged. Quota state lives as a single string in global preferences under
 * "noAdsSolveQuotaState". The day, experiment and member values are passed as lambdas rather than
 * fixed values. Per the existing docs, callers reserve before a request and then settle through
 * the ticket or server-result methods.
 */
package com.jalvofen.panda.app.util.quota

import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.app.util.ABTest
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.preference.Preferences
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 无广新用户当日免费解题额度。
 * 状态机 [FreeSolveQuota] 注入到此处，依赖真实 [Preferences] / [CacheUtil] / [ABTest]。
 */
object FreeSolveQuotaManager {

    /**
     * Locale.US keeps the digits ASCII whatever the device language, so stored day strings stay
     * comparable. A fresh formatter per call avoids sharing SimpleDateFormat, which is not
     * thread-safe. It uses the default time zone, so the day rolls over at local midnight.
     */
    private fun currentDate(): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Created once, on first access to the object.
     */
    private val quota = FreeSolveQuota(
        store = object : FreeSolveQuota.Store {
            // A missing key and a null return both become "", so the state machine always gets a
            // non-null string.
            override fun read(): String =
                Preferences.global.getString("noAdsSolveQuotaState", "") ?: ""
            override fun write(value: String) {
                // Must use the same key as read(), or the saved state would never be read back.
                Preferences.global.putString("noAdsSolveQuotaState", value)
            }
        },
        today = { currentDate() },
        isExperiment = { ABTest.isNoAdsSolveLimitTest() },
        isMember = { CacheUtil.isPlusUser() },
        log = { LogUtils.debugInfo("FreeSolveQuota", it) },
    )

    /** 进入付费消耗路径时尝试摘锁。 */
    fun settleSuccess(questionId: String?): Boolean = quota.settleSuccess(questionId)

    /** 是否应将本题判定为「免费体验锁」。 */
    fun shouldLock(questionId: String?): Boolean = quota.shouldLock(questionId)

    /** 生成请求前抢占额度。
     *
     * @param isNewQuestion true=用户真起新题；false=模板追问/重新生成。
     * @param isGeneration true=生成类调用（solve/followup/regen）；
     *                     false=辅助型调用（translate/extract）。
     */
    fun reserve(questionId: String?, isNewQuestion: Boolean, isGeneration: Boolean = true, requestId: String = "") = quota.reserve(questionId, isNewQuestion, isGeneration, requestId)

    /** 按服务端结果结算本地状态。
     *  [isRefund]=true 表示本次调用已被服务端确认退款。 */
    fun onServerResult(questionId: String?, requestId: String?, isSuccess: Boolean, isRefund: Boolean = false) =
        quota.onServerResult(questionId, requestId, isSuccess, isRefund)

    /** 标记本题服务端请求失败。 */
    fun markServerFailed(questionId: String?) = quota.markServerFailed(questionId)

    /** 调用不再需要时释放额度票据。 */
    fun release(ticket: FreeSolveQuota.Ticket?) = quota.release(ticket)

    /** 确认额度票据。 */
    fun confirm(ticket: FreeSolveQuota.Ticket?) = quota.confirm(ticket)

    /** 服务端失败时结算额度票据。 */
    fun serverFailed(ticket: FreeSolveQuota.Ticket?) = quota.serverFailed(ticket)
}
