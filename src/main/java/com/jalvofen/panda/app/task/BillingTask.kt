/*
 * Startup task that initializes billing on the shared qsViewModel, wrapping the call in
 * TimeMonitorUtil.measureTime to record its duration.
 */
package com.jalvofen.panda.app.task

import com.alibaba.android.alpha.Task
import com.jalvofen.panda.app.qsViewModel
import com.jalvofen.panda.app.util.TimeMonitorUtil

class BillingTask : Task("BillingTask") {
    companion object {
        private fun initBilling() {
            qsViewModel.initBilling()
        }
    }


    override fun run() {
        TimeMonitorUtil.measureTime("谷歌服务初始化时间") {
            initBilling()
        }
    }
}
