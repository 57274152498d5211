package com.jalvofen.panda.ui.examprep

internal class ExamPrepStudyAccess(
    private val read: (String) -> String?,
    private val write: (String, String) -> Unit,
) {

    /** The first tool opened for an exam prep is remembered as its one free tool. */
    fun isFree(
        epId: String,
        topicGroupId: Long,
        topicId: Long,
        tool: String,
        packageContent: Boolean,
    ): Boolean {
        if (packageContent) return true
        val policyKey = "free_tool_v1_$epId"
        val value = "$topicGroupId:$topicId:$tool"
        // The first call stores its own triple; afterwards only that same group, topic and tool
        // count as free.
        return (read(policyKey) ?: value.also { write(policyKey, it) }) == value
    }
}
