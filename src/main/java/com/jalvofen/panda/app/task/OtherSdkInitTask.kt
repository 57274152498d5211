/*
 * Startup task that runs DevicePerformanceDetector.detectAndCache inside
 * TimeMonitorUtil.measureTime, so the duration of the detection and caching is recorded.
 */
package com.jalvofen.panda.app.task

import com.alibaba.android.alpha.Task
import com.jalvofen.panda.app.util.DevicePerformanceDetector
import com.jalvofen.panda.app.util.TimeMonitorUtil

class OtherSdkInitTask : Task("OtherSdkInitTask") {
    companion object {
        fun detectDevicePerformance() {
            DevicePerformanceDetector.detectAndCache()
        }
    }

    override fun run() {
        TimeMonitorUtil.measureTime("零碎三方sdk初始化时间") {
            detectDevicePerformance()
        }
    }
}
