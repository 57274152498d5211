/*
 * Declares a string key constant for the user-selected AI type, reachable from Java through the
 * class MoreAITypeKt.
 */
@file:JvmName("MoreAITypeKt")

package com.jalvofen.panda.data.model.bean

const val KEY_USER_SELECT_AI_TYPE = "userSelectMoreAIType"
