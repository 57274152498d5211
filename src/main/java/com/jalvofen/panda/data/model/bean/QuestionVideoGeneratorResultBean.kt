/*
 * Holds status and URL pairs for a generated HTML video and its cover, all optional and null by
 * default.
 */
package com.jalvofen.panda.data.model.bean

data class QuestionVideoGeneratorResultBean(
    val htmlVideoStatus: String? = null,
    val htmlVideoUrl: String? = null,
    val htmlVideoCoverStatus: String? = null,
    val htmlVideoCoverUrl: String? = null
)
