package com.jalvofen.libbase

import android.app.Application

/**
 * The application context of the process. The application sets it first thing in its onCreate,
 * before anything reads it.
 */
lateinit var appContext: Application
