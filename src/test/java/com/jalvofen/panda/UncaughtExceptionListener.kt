package com.jalvofen.panda

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Gives the test JVM the default handler that an Android process always has. Without one,
 * Crashlytics' handler ends the JVM with System.exit(1) on any uncaught exception of a
 * background thread, such as Firebase Sessions' NPE on the null binder that Robolectric
 * hands to every bound service.
 */
class UncaughtExceptionListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            System.err.println("Uncaught in ${thread.name}")
            error.printStackTrace()
        }
    }
}
