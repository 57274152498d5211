package com.jalvofen.panda.app.manager

/**
 * Plain Int codes that callers compare by value, so keep them distinct.
 */
const val SYNCHRONOUS_SUCCESS = 0
const val FLUTTER_LOGIN_SUCCESS = 1
