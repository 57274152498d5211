package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 获取上传链接响应参数
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionUploadUrlResultBean(
    val fileName: String, // 文件名
    val url: String, // 上传链接
    val cdnUrl: String // CDN 链接
) : Parcelable
