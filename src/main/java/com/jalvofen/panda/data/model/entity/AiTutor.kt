/*
 * Room table row for a tutor exchange, in which only nativeStatus is mutable.
 */
package com.jalvofen.panda.data.model.entity

import androidx.room.Entity

/**
 * Composite key: two rows with the same askTime can coexist only if their messageType differs.
 */
@Entity(primaryKeys = ["askTime", "messageType"])
data class AiTutor(
    val messageType: Int,
    val askTime: Long,
    val requestStatus: Int = 100,
    var nativeStatus: Int,
    val title: String = "",
    val dialogueText: String = "",
    val answer: String = "",
    val emoji: String = "",
    val responseTime: Long,
    val requestTime: Long
)
