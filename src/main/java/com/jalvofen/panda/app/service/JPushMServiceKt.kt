/*
 * LiveEventBus keys under which JPushMService posts parsed push messages.
 */
@file:JvmName("JPushMServiceKt")

package com.jalvofen.panda.app.service

const val PUSH_TULIN_KEY = "push_tulin_key"
const val PUSH_SOLVE_SUCCESS_KEY = "push_solve_success_key"
const val PUSH_SOLVE_FAIL_KEY = "push_solve_fail_key"
const val PUSH_AITUTOR_KEY = "push_aitutor_key"
