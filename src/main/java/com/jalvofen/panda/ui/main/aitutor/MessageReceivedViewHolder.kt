/*
 * Shows one AI reply row in one of three mutually exclusive states: a loading animation, the
 * answer text or a retry button. A retry tap switches the row to loading and publishes the
 * message's askTime on an event bus.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.StringUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.entity.AiTutor
import com.jalvofen.panda.ui.view.DotProgressBar

/**
 * 接收消息 ViewHolder
 * 用于显示从 AI 收到的消息
 */
class MessageReceivedViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val receivedText: TextView = view.findViewById(R.id.text_received)
    val loadingBar: DotProgressBar = view.findViewById(R.id.pb_loading)
    val tryAgainLayout: LinearLayout = view.findViewById(R.id.ly_try_again)

    fun bind(message: AiTutor) {
        // 初始化状态：隐藏所有 UI
        receivedText.visibility = View.GONE
        loadingBar.visibility = View.GONE
        tryAgainLayout.visibility = View.GONE

        // 根据消息状态显示相应的 UI
        when {
            // 本地状态为 0：显示加载动画
            message.nativeStatus == 0 -> {
                loadingBar.visibility = View.VISIBLE
            }
            // 请求状态为 0 且有回答：显示消息
            message.requestStatus == 0 && !StringUtils.isEmpty(message.answer) -> {
                receivedText.text = message.answer
                receivedText.visibility = View.VISIBLE
            }
            // 请求失败或无回答：显示重试布局
            else -> {
                tryAgainLayout.visibility = View.VISIBLE
                // 设置重试按钮点击事件
                tryAgainLayout.setOnClickListener {
                    // 隐藏重试布局
                    tryAgainLayout.visibility = View.GONE
                    // 显示加载动画
                    loadingBar.visibility = View.VISIBLE
                    // 重置本地状态为 0（加载中）
                    message.nativeStatus = 0
                    // 发布重试事件
                    LiveEventBus.get("aitutor_try_again_key", Long::class.java).post(message.askTime)
                }
            }
        }
    }
}
