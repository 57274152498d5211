package com.jalvofen.panda.data.model.entity

/**
 * Kind of a [ProblemMessage], stored as [value] in pm_msgType.
 */
enum class ProblemMsgType(val value: Int) {
    StepMsg(0),
    InputMsg(1),
    ServerMsg(2),
    FastExplainMsg(3),
    FastWrongStepMsg(4),
    FollowExplainStep(5);

    companion object {
        /** Null for a value no type has. */
        fun fromValue(value: Int): ProblemMsgType? = entries.firstOrNull { it.value == value }
    }
}
