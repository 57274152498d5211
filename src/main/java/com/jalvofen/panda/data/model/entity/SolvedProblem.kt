/*
 * A Room entity holding one solved-question record, keyed by question id, with its answer stored
 * either as a plain string list or as a streamed JSON blob. getAnswer picks the source. For stream
 * records that have content, it parses streamContent, takes the first question's step bodies and
 * appends the final answer. Otherwise it returns the stored list with its backslashes doubled.
 * multiPhotoImageUrls holds a JSON array string, which getMultiPictureKeyList turns into a list of
 * its non-empty entries.
 */
package com.jalvofen.panda.data.model.entity

import android.text.TextUtils
import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.jalvofen.libbase.util.LogUtils
import com.jalvofen.panda.data.model.bean.AnswerJsonObject

@Keep
@Entity
data class SolvedProblem (
    @PrimaryKey
    @ColumnInfo(name = "question_id")
    var questionId: String, //流水Id or 题目Id

    var subject: String? = "", //解析的科目
    @ColumnInfo(name = "image_path")
    var imagePath: String ? = "", //图片url
    var timestamp: Long? = System.currentTimeMillis(), //时间戳
    var fennevanTime: String? = "", //解决时间
    @ColumnInfo(name = "request_id")
    var requestId: String ? = "", //请求Id，流水Id，serverKey
    @ColumnInfo(name = "answer")
    var answer_temp: List<String>? = null, //答案
    @ColumnInfo(name = "question_text")
    var questionText: String? = "", //题目文本

    var status: Int ? = 1, //状态
    var unread: Boolean? = false, //是否未读
    @ColumnInfo(name = "question_tag")
    var questionTag: String? = "", //题目所属类别

    @ColumnInfo(name = "graph_desc")
    var graphDesc: String? = "", //图形描述
    var feedback: String? = "",  //反馈
    var isStream: Boolean? = false,  //是否流式，判断是否流式解题
    @ColumnInfo(name = "picture_key")
    var pictureKey: String ? = "", //后台key
    @ColumnInfo(name = "stream_content")
    var streamContent: String? = "", //流式内容
    var questionType: Int? = 0, //题目类型
    var questionCategory: String? = "", //题目分类
    var realSubject: String? = "", //科目
    var subType: List<String>? = null, //子类别
    var language: String? = "", //语言
    var isImageSolve: Boolean? = null, //是否为图片解析
    @ColumnInfo(name = "api_version")
    var apiVersion: String?  = "v10", // 后台版本
    @ColumnInfo(name = "is_graph")
    var isGraph: Boolean? = false, // 是否为图形题

    @ColumnInfo(name = "is_code_graph")
    var isCodeGraph: Boolean? = false, // 是否为代码绘图
    @ColumnInfo(name = "auto_rotate_degrees")
    var autoRotateDegrees: Int? = 0, // 图片需要校正的角度
    @ColumnInfo(name = "multi_photo_image_urls")
    var multiPhotoImageUrls: String? = "", // 多图在线url（JSON数组）
    @ColumnInfo(name = "multi_photo_local_paths")
    var multiPhotoLocalPaths: String? = "", // 多图本地路径
    @ColumnInfo(name = "multi_photo_count")
    var multiPhotoCount: Int?  = 1, // 多图的个数

    //HTML保存协议字段
    @ColumnInfo(name = "question_render_protocol")
    var questionRenderProtocol: String = "legacy_v4",
    @ColumnInfo(name = "html_video_status")
    var htmlVideoStatus: String = "notStarted",

    @ColumnInfo(name = "html_video_url")
    var htmlVideoUrl: String = "",
    @ColumnInfo(name = "html_video_cover_url")
    var htmlVideoCoverUrl: String = "",
    @ColumnInfo(name = "html_image_status")
    var htmlImageStatus: String = "notStarted",
    @ColumnInfo(name = "html_images")
    var htmlImages: String = "[]"

){
    /**
     * 获取答案
     */
    fun getAnswer(): List<String>? {
        // The JSON path is used only when isStream is true and streamContent is non-empty; a
        // stream record with empty content falls through to answer_temp.
        if (isStream == true) {
            if (!TextUtils.isEmpty(streamContent)) {
                //进行解析Json字符串
                try {
                    val answerJsonObject= GsonUtils.fromJson(streamContent, AnswerJsonObject::class.java)
                    // Only the first question is read, and a missing or empty questions list gives
                    // an empty list rather than null.
                    val response = (answerJsonObject.questions?.getOrNull(0)) ?: return emptyList()

                    // If questionSteps is null, questionStepList stays null, the final answer is
                    // not appended and null is returned.
                    val questionStepList = response.questionSteps?.map {
                        it.questionStepBody //步骤
                    }?.toMutableList()

                    // The final answer comes from the top-level object, not from the selected
                    // question.
                    val finalAnswer = answerJsonObject.finalAnswer //最终答案
                    if (finalAnswer != null) {
                        questionStepList?.add(finalAnswer)
                    }

                    return questionStepList
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.debugInfo("流式","从数据库转换流式数据异常：$e")
                    // Any parse failure is logged and turned into an empty list, so callers never
                    // see the exception.
                    return emptyList()
                }
            }
        }

        // Non-stream records, and stream records without content, return the stored list.
        return normalizedAnswer(answer_temp)
    }

    /**
     * 设置答案
     */
    fun setAnswer(answer: List<String>?) {
        // The value is stored as given; backslash escaping happens only when reading through
        // getAnswer.
        answer_temp = answer
    }

    /** Property forms of [getAnswer]/[setAnswer] and [getMultiPictureKeyList]. */
    var answer: List<String>?
        @JvmName("answerValue") get() = getAnswer()
        // The JvmName overrides are needed because the default accessor names would clash with the
        // explicit getAnswer, setAnswer and getMultiPictureKeyList methods.
        @JvmName("answerValue") set(value) = setAnswer(value)
    val multiPictureKeyList: List<String>?
        @JvmName("multiPictureKeyListValue") get() = getMultiPictureKeyList()

    fun getMultiPictureKeyList(): List<String>? {
        if (multiPhotoImageUrls.isNullOrEmpty()) {
            return null
        }
        return try {
            val type = object : TypeToken<List<String>>() {}.type
            // The non-null assertion holds because of the null-or-empty check above.
            val list = GsonUtils.fromJson<List<String>>(multiPhotoImageUrls!!, type)

            // Empty strings are dropped, and a result with nothing left becomes null: ["", "k1"]
            // gives ["k1"], [""] gives null, and parse errors also give null.
            list?.filter { it.isNotEmpty() }?.takeIf { it.isNotEmpty() }
        } catch (e: Exception) {
            null
        }
    }

    private fun normalizedAnswer(rawAnswer: List<String>?): List<String>? {
        // Each single backslash becomes two, so the text a\b is returned as a\\b; a null list
        // stays null.
        return rawAnswer?.map { it.replace("\\", "\\\\") }
    }
}
