/*
 * Holds one scanned question's id, text, picture key, type lists, subject and language in a
 * Parcelable data class, so the whole record can be written to an Android Parcel as one object.
 */
package com.jalvofen.panda.data.model.bean

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize supplies the CREATOR, which lint does not see, so the ParcelCreator check is silenced.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class QuestionScan(
    //题目id
    var questionId: String,
    //可解时间
    var fennevanTime: String? = "",
    //题目内容
    var questionText: String,
    //是否是画笔图片
    var isBradPitcture: Boolean = false,
    //图片key
    var pictureKey: String? = "",
    //子类型
    var subType: MutableList<String>? = null,
    //类型
    var type: MutableList<String>? = null,
    //问题类别
    var questionCategory: String? = null,
    //subject id
    var subject: String? = null,
    //真实的subject id
    var realSubject: String? = null,
    //当前语言
    var language: String? = null,
    /** 是否是图片拍照搜题 */
    var isImageSolve: Boolean? = null
) :
    Parcelable
