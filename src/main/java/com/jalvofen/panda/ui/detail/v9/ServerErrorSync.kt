/*
 * Suspending wrapper that has the host activity resync its quota lock after a server failure.
 */
package com.jalvofen.panda.ui.detail.v9

/** 服务端错误后同步额度锁定状态 */
private class ServerErrorSync(
    private val host: SolveyStreamDetailActivityV9
) {
    suspend fun run() {
        host.syncQuotaLockAfterServerFailure()
    }
}
