package com.jalvofen.panda.app.manager

import com.jalvofen.panda.app.network.QonversionSyncResponse

/**
 * Qonversion 权益同步结果。
 *
 * [Response] 包装同步接口返回的 [QonversionSyncResponse]。
 * [NoActiveEntitlement] 表示没有 active entitlement。
 */
sealed interface QonversionSyncOutcome {
    data class Response(val value: QonversionSyncResponse) : QonversionSyncOutcome

    /**
     * Carries no QonversionSyncResponse, so callers branch on the type alone.
     */
    data object NoActiveEntitlement : QonversionSyncOutcome
}
