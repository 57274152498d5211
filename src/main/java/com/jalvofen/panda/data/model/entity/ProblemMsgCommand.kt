package com.jalvofen.panda.data.model.entity

/**
 * Follow-up command sent with a question, stored as [value] in pm_command.
 */
enum class ProblemMsgCommand(val value: Int) {
    MoreDetailed(1),
    MoreConcise(2),
    ExplainStep(3),
    WrongStep(4)
}
