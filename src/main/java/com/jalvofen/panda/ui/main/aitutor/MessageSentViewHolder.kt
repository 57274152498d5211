/*
 * Shows the user's own sent text in a chat row.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.entity.AiTutor

/**
 * 发送消息 ViewHolder
 * 用于显示用户发送的消息
 */
class MessageSentViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sentText: TextView = view.findViewById(R.id.text_send)

    fun bind(message: AiTutor) {
        // 显示用户发送的文本
        sentText.text = message.dialogueText
    }
}
