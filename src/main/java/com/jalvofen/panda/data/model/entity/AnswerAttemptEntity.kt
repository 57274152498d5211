package com.jalvofen.panda.data.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * 作答快照实体
 * 每次追问 = 一次完整作答 → 保存一份快照
 * 绑定到 emp_chat_conversations.id (questionId)
 */
@Entity(
    tableName = "answer_attempts",
    indices = [Index(value = ["questionId"])]
)
/**
 * Each question can have many rows, one per attempt, because the questionId index is not unique;
 * attemptNo and answerId tell them apart. Leave id at 0 so Room assigns the row id on insert. Set
 * a real id only when updating an existing row. createdAt and updatedAt take the time the object
 * is built, not when it is written. copy() keeps their old values, so pass a new updatedAt on
 * every change. Only solveLanguage has an explicit column name. Every other column uses the
 * property name, so renaming a property renames its column and needs a schema migration.
 */
data class AnswerAttemptEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,

    /** 绑定到 emp_chat_conversations.id */
    val questionId: String,

    /**
     * 本次作答内容的唯一 ID。
     * 与 currentAnswerId 一致：当前作答 ID 来源于此次提交 payload 的 answerId。
     */
    val answerId: String,

    /**
     * 溯源 ID（由谁产出）：
     * - 初始提交：为 null（或与 answerId 相同）
     * - 追问/修改：为当前正在操作的 answerId（可能是 InitialAnswer 或之前的 FollowUpAnswer）
     */
    val fromAnswerId: String? = null,

    /** 第几次作答：1=第一次提交，2=第二次修改 */
    val attemptNo: Int,

    // ========== 作答输入 ==========

    /**
     * 作答状态（与 [com.jalvofen.panda.data.model.question.QuestionSubmitPayload.status] 同值域，见 [com.jalvofen.panda.data.model.question.QuestionSubmitPayloadConstants]）：
     * 1=已提交，3=讲解流结束（AI 输出完毕），4=讲解流早停。
     */
    val status: Int = 1,

    /** 题目类型（1=单选, 2=多选, 3=主观问答） */
    val questionType: Int = 0,

    /** 渲染类型（choice/display） */
    val renderType: String? = null,

    // ========== 阶段 A：流式回答（SSE 接收时写入） ==========

    /** 初始答案 JSON 片段（AnswerElement 列表） */
    val streamContent: String? = null,

    /** 初始思考过程（ThinkingStep[] 序列化，阶段1 推理链，可重放） */
    val thinking: String? = null,

    // ========== 主观问答选中标签（选择题使用 selectedTags 表示选中答案；主观题不使用 selectedTags） ==========

    /** 主观题选中标签列表 tag 数组 JSON；格式 ["tag1","tag2"] */
    val selectedTags: String? = null,

    // ========== 作答显示数据（全部用于显示/重放） ==========

    /**
     * 用户输入内容 JSON 数组。
     * 文本区：
     * - 结构：[{ type:"text", value:"用户输入的问题" }]
     * - 主观题固定 1 条；首条 type:"text" 时追问弹窗预填，空时占位「向熊猫老师提问」；附件 URL 在 [imageUrls]。
     *
     * 示例：["1111111111111"](string类型)
     */
    val userInput: String? = null,

    /**
     * 用户上传的图片 URL 列表 JSON 数组（附件）。
     * 结构：["url1.jpg"]
     */
    val imageUrls: String? = null,

    /** 讲解内容 Markdown */
    val feedback: String? = null,

    /**
     * 答案解析渲染模型（json字符串形式）
     */
    val answerDisplayModel: String? = null,

    // ========== 通用 ==========

    val createdAt: Long = System.currentTimeMillis(),

    val updatedAt: Long = System.currentTimeMillis(),

    val extra: String? = null,

    /**
     * schema 版本号（本地使用，用于 question_display 渐进式演进）。
     * - 1=旧版本：数据尚未迁移，仍需保留 js_finished 以兼容重放
     * - 2+=新版本：从 question_display 还原且已迁移，js_finished 不再写入/不再依赖
     */
    val schemaVersion: Int = 1,

    /**
     * 是否为迁移时识别出的旧数据。
     * 0=当前版本数据，1=旧版本数据（从其他版本升级而来）。
     */
    val isLegacyData: Int = 0,

    @ColumnInfo(name = "solve_language")
    val solveLanguage: String? = null,

    /**
     * 解题模块渲染顺序（json字符串形式）
     * 决定解题结果中各模块的渲染先后顺序。
     *
     * 示例：["理解题意", "解题思路", "关键知识", "分步求解", "注意事项"](string类型)
     */
    val displayModules: String = "[]",

    /**
     * 首次“标注”动作是否有高亮标注（流结束后写入）。
     * 初始创建行时默认 false；仅在有结果时更新为 true。展示层判断是否有高亮标注以此为准。
     */
    val hasHighlightAnnotation: Boolean = false,

    /**
     * 首次“标注”阶段2 任务状态：NOT_STARTED | PENDING（已提交待返回）| SUCCEEDED | FAILED
     * 与 hasHighlightAnnotation 一起表达「是否在阶段2 中」。
     */
    val visualAnnotationsStatus: String = "notStarted",

    /**
     * 首次标注“标注结果”的对应关系数组 JSON（VisualAnnotationResult.annotations 序列化）。
     * 结构：[{"regionIndex":0,"labelId":"A"},{"regionIndex":1,"labelId":"A"},{"regionIndex":2,"labelId":"B"}]
     * 默认空数组。
     */
    val visualAnnotations: String = "[]",

    /**
     * 带“引用标签”的初始 answer JSON（与 [streamContent] 同源字段，含 label 信息）。
     * 用于重放/展示时把题目图片区域或选中标签解析为对应“标签名”。
     */
    val answerJsonWithReferences: String = ""
)
