/*
 * Two answer kinds, generation and regeneration, each with a lowercase typeName.
 */
package com.jalvofen.panda.data.model.bean

enum class AnswerType(val typeName:String) {
    GENERATION("generation"),
    RE_GENERATION("regeneration")

}
