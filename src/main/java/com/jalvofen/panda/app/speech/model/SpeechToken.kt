/*
 * Gson-mapped token and region fields; either may be null.
 */
package com.jalvofen.panda.app.speech.model

import com.google.gson.annotations.SerializedName

data class SpeechToken(
    @SerializedName("token") val token: String?,
    @SerializedName("region") val region: String?
)
