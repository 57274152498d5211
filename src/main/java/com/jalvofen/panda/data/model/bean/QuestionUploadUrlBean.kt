package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 获取上传链接请求参数
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionUploadUrlBean(
    val fileName: String,
    val contentMD5: String
) : Parcelable
