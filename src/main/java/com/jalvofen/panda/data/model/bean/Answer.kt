/*
 * Parcelable answer that holds either a list of solution steps or a plain answer string, with both
 * fields nullable.
 */
package com.jalvofen.panda.data.model.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Answer(@SerializedName("steps")val steps: List<String>?,
                  @SerializedName("answer") val answerText:String?
):Parcelable{
}
