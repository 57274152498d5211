package com.jalvofen.panda.ui.welcome.onboarding

import com.jalvofen.libbase.appContext
import com.jalvofen.panda.preference.Preferences
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Parked until NewOnboardingViewModel compiles (it waits for App, CacheUtil, FirebaseLogger). */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NewOnboardingViewModelTest {
    @Before
    fun setUp() {
        appContext = RuntimeEnvironment.getApplication()
        MMKV.initialize(appContext)
        // a US user who already answered role, education and source
        OnboardingStore.save(OnboardingState(step = OnboardingStep.SUBJECTS, country = "US", role = 0, education = "university", source = "youtube"))
    }

    @Test
    fun emptySubjectsAreRefusedThenUsSkipsTheGoal() {
        val model = NewOnboardingViewModel()
        assertFalse(model.canContinue())
        model.next()
        assertEquals(OnboardingStep.SUBJECTS, model.state.value!!.step)
        // subjects toggle
        model.select("math"); model.select("biology"); model.select("biology")
        assertEquals(listOf("math"), model.state.value!!.subjects)
        model.next()
        val state = model.state.value!!
        assertEquals(OnboardingStep.SOCIAL, state.step)
        assertEquals("daily_study", state.goal)
        // the step survives a restart
        assertEquals(OnboardingStep.SOCIAL, OnboardingStore.read().step)
        assertTrue(model.back())
        assertEquals(OnboardingStep.SUBJECTS, model.state.value!!.step)
        assertFalse(Preferences.global.getBoolean("IsShowBoarding", false))
    }
}
