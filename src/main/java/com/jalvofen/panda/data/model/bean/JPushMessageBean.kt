/*
 * Holds a push message's title, content and extras, with Gson reading the serialized field names.
 */
package com.jalvofen.panda.data.model.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so Extras must be parcelable too.
 */
@Parcelize
data class JPushMessageBean(
    @SerializedName("title")
    val title: String,
    
    @SerializedName("content")
    val content: String,
    
    @SerializedName("extras")
    val extras: Extras
) : Parcelable
