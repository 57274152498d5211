package com.jalvofen.panda

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SmokeTest {
    @Test
    fun appNameResolves() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("Panda", ctx.getString(R.string.app_name))
    }
}
