package com.jalvofen.panda.app.ad.helper

/**
 * 广告重试管理器接口
 * 每个广告类型管理自己的定时重置定时器
 */
interface IAdRetryManager {
    /**
     * 启动定时重置定时器
     */
    fun startRetryTimer()
    
    /**
     * 停止定时重置定时器
     */
    fun stopRetryTimer()
    
    /**
     * 重置定时重置定时器（用于用户行为触发）
     */
    fun resetRetryTimer()
    
    /**
     * 执行重置逻辑（由定时器触发）
     */
    fun performRetry()
    
    /**
     * 检查是否应该启用重置
     * @return true-启用, false-禁用
     */
    fun shouldEnableRetry(): Boolean
    
    /**
     * 检查定时器是否在运行
     */
    fun isRetryTimerRunning(): Boolean
}
