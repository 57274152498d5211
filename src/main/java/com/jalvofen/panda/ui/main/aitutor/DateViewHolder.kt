/*
 * Shows the ask time of a chat message as an abbreviated month name, day and 24-hour time, using
 * the default locale.
 */
package com.jalvofen.panda.ui.main.aitutor

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalvofen.panda.R
import com.jalvofen.panda.data.model.entity.AiTutor

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 日期 ViewHolder
 * 用于显示聊天消息的时间戳
 */
class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val dateText: TextView = view.findViewById(R.id.date_text_view)

    fun bind(message: AiTutor) {
        val dateFormat = SimpleDateFormat("MMM/dd HH:mm", Locale.getDefault())
        // askTime is a Long, which SimpleDateFormat treats as epoch milliseconds.
        dateText.text = dateFormat.format(message.askTime)
    }
}
