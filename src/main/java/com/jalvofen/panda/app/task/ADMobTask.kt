/*
 * A startup task that times AdMob setup. It skips setup for the no-ads experiment and otherwise
 * loads ads on an IO coroutine.
 */
package com.jalvofen.panda.app.task

import android.util.Log
import com.alibaba.android.alpha.Task
import com.jalvofen.panda.app.ad.AdGate
import com.jalvofen.panda.app.util.TimeMonitorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ADMobTask : Task("adMob") {

    override fun run() {
        // 初始化 AdMob
        TimeMonitorUtil.measureTime("广告服务初始化时间") {
            initAdMob()
        }
    }

    fun initAdMob() {
        // 无广告实验组：跳过广告初始化
        if (AdGate.isNoAdsExperiment) {
            Log.d("InterstitialAd", "无广告实验组，跳过广告初始化")
            return
        }
        Log.d("InterstitialAd", "启动页 initAdMob")
        // launch returns at once, so the measured time covers only the check and the launch, not
        // loadAdMob.
        CoroutineScope(Dispatchers.IO).launch {
            loadAdMob()
        }
    }
}
