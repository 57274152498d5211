/*
 * Receives the display-side events of a loaded ad (shown, show failed, hidden, clicked and revenue
 * paid) as one interface, separate from load results.
 */
package com.jalvofen.panda.app.ad.cloudx

interface CloudXShowEventCallback {
    /**
     * 当广告展示给用户时触发。
     */
    fun onAdShown()
    
    /**
     * 当广告无法显示给用户时触发。
     */
    fun onAdShowFailed(errorCode: Int?, errorMessage: String?)
    
    /**
     * 当用户关闭广告时触发。
     */
    fun onAdHidden()
    
    /**
     * 当用户点击广告时触发。
     */
    fun onAdClicked()
    
    /**
     * 当广告产生收益时触发。
     */
    fun onAdRevenuePaid(revenueUsd: Double, networkName: String?)
}
