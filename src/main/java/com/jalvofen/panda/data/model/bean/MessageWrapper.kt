package com.jalvofen.panda.data.model.bean

import com.google.gson.annotations.SerializedName

/**
 * 消息包装类
 */
data class MessageWrapper(
    @SerializedName("messageId")
    val messageId: String,
    
    @SerializedName("extra")
    val extra: String,
    
    @SerializedName("message")
    val message: String,
    
    @SerializedName("contentType")
    val contentType: String,
    
    @SerializedName("title")
    val title: String,
    
    @SerializedName("senderId")
    val senderId: String,
    
    @SerializedName("appId")
    val appId: String,
    
    @SerializedName("platform")
    val platform: String
)
