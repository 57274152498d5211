package com.jalvofen.panda.app.util.abtest

/** 远程 A/B 测试配置接口 */
interface RemoteABTestConfig : ABTestConfig {
    /** 远程配置版本号 */
    val version: Int
    
    /** 是否启用强制分配功能 */
    val enableForceGroup: Boolean
    
    /** 强制分配的组 ID */
    val forceGroupId: Int?
}
