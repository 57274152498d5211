package com.jalvofen.libbase

import android.app.Application

/**
 * Function form of [appContext], for default arguments and Java callers.
 */
fun getAppContext(): Application = appContext
