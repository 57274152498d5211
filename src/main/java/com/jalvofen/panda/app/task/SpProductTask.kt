/*
 * Startup task that launches an SP product refresh tagged "app_start" in a new IO coroutine scope,
 * so run returns before the refresh finishes.
 */
package com.jalvofen.panda.app.task

import com.alibaba.android.alpha.Task
import com.jalvofen.panda.app.manager.SpPaymentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpProductTask : Task("SpProductTask") {
    override fun run() {
        CoroutineScope(Dispatchers.IO).launch {
            SpPaymentManager.refreshProducts("app_start")
        }
    }
}
