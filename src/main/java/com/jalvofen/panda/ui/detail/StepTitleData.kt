package com.jalvofen.panda.ui.detail

/**
 * 步骤标题数据
 */
data class StepTitleData(
    /** 追加步骤标题事件 */
    val titleEvent: WebViewEventV2.SolveAppendStepTitleV2?,
    /** 标题对应的图标 */
    val askView: android.widget.ImageView,
    /** 更新步骤标题事件 */
    var updateTitleEvent: WebViewEventV2.SolveUpdateStepTitleV2? = null
)
