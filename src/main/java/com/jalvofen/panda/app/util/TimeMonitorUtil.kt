package com.jalvofen.panda.app.util

import com.jalvofen.libbase.util.LogUtils.debugInfo

object TimeMonitorUtil {
    /**
     * 执行代码块并打印耗时（通过 debugInfo 输出）
     * @param tag 日志中的标识
     * @param block 要监控的代码块
     * @return 代码块执行的结果
     */
    fun <T> measureTime(tag: String, block: () -> T): T {
        // This uses wall-clock time, so a system clock change during the block skews the figure.
        val startTime = System.currentTimeMillis()

        // If block throws, nothing is logged and the exception propagates.
        val result = block()

        // 打印耗时日志
        val endTime = System.currentTimeMillis()
        val executionTime = endTime - startTime
        debugInfo("耗时", "[$tag] 执行时间：${executionTime}ms")

        return result
    }
}
