/*
 * The first test saves an OnboardingState into OnboardingStore and drives NewOnboardingViewModel
 * directly. The second launches NewOnboardingActivity from a cleared state with a British SIM and
 * clicks through the steps until the activity finishes, recording each step it sees. That recorded
 * list is compared with OnboardingState.flow for a GB user with the exam_prep goal. The run ends
 * by building the started paywall and reading its yearly total.
 */
package com.jalvofen.panda.ui.welcome.onboarding

import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.jalvofen.panda.R
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.ui.vip.VipShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The onboarding questionnaire: its step rules, and a first run through the screen to the paywall. */
@RunWith(RobolectricTestRunner::class)
class NewOnboardingViewModelTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun emptySubjectsAreRefusedThenUsSkipsTheGoal() {
        // a US user who already answered role, education and source
        OnboardingStore.save(OnboardingState(step = OnboardingStep.SUBJECTS, country = "US", role = 0, education = "university", source = "youtube"))
        // The model starts from the saved state, on the subjects step with nothing chosen.
        val model = NewOnboardingViewModel()
        // An empty subject list blocks continuing, and next() leaves the step where it is.
        assertFalse(model.canContinue())
        model.next()
        assertEquals(OnboardingStep.SUBJECTS, model.state.value!!.step)
        // subjects toggle
        model.select("math"); model.select("biology"); model.select("biology")
        assertEquals(listOf("math"), model.state.value!!.subjects)
        // For a US user, next() from subjects goes straight to SOCIAL, skipping the goal question
        // and filling in daily_study.
        model.next()
        val state = model.state.value!!
        assertEquals(OnboardingStep.SOCIAL, state.step)
        assertEquals("daily_study", state.goal)
        // the step survives a restart
        assertEquals(OnboardingStep.SOCIAL, OnboardingStore.read().step)
        // back() returns true and steps back to SUBJECTS; onboarding is still not marked as seen.
        assertTrue(model.back())
        assertEquals(OnboardingStep.SUBJECTS, model.state.value!!.step)
        assertFalse(Preferences.global.getBoolean("IsShowBoarding", false))
    }

    @Test
    fun aFirstRunGoesThroughEveryStepToThePaywall() {
        // An empty saved state and a cleared seen flag make the activity start as a first run.
        Preferences.global.putString("new_onboarding_v1", "")
        Preferences.global.putBoolean("IsShowBoarding", false)
        val telephony = RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A gb SIM gives the GB flow checked below, which includes the goal and exam steps.
        shadowOf(telephony).setSimCountryIso("gb")
        val activity = Robolectric.buildActivity(NewOnboardingActivity::class.java).setup().get()
        val model = activity.onboardingModel
        val continueButton = activity.findViewById<View>(R.id.continueButton)
        val options = activity.findViewById<ViewGroup>(R.id.options)
        val seen = mutableListOf<OnboardingStep>()
        // The loop ends when the activity finishes or after 20 steps, so a screen that never
        // advances cannot spin forever.
        while (!activity.isFinishing && seen.size < 20) {
            val step = model.state.value!!.step
            seen += step
            if (step == OnboardingStep.SUBJECTS) {
                // Nothing picked yet: the disabled button's click is refused.
                assertFalse(continueButton.isEnabled)
                continueButton.performClick()
                assertEquals(OnboardingStep.SUBJECTS, model.state.value!!.step)
            }
            when (step) {
                // Role options sit one level deeper: the first child of the first row is the first
                // role.
                OnboardingStep.ROLE -> (options.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
                OnboardingStep.EDUCATION, OnboardingStep.SOURCE, OnboardingStep.SUBJECTS, OnboardingStep.DATE ->
                    options.getChildAt(0).performClick()
                // The second goal option is taken; the expected flow below assumes the exam_prep
                // goal, so index 1 must be that option.
                OnboardingStep.GOAL -> options.getChildAt(1).performClick()
                OnboardingStep.EXAM -> {
                    // A first-run user has no account yet: the course search answers without one.
                    activity.findViewById<EditText>(R.id.search).setText("AP Calculus")
                    val results = activity.findViewById<ViewGroup>(R.id.searchResults)
                    val end = System.currentTimeMillis() + 10_000
                    // Results arrive asynchronously; the loop advances 50 ms of looper time and
                    // sleeps 20 ms until a result view appears or 10 seconds pass.
                    while (results.childCount == 0 && System.currentTimeMillis() < end) { idle(50); Thread.sleep(20) }
                    assertTrue("no course found", results.childCount > 0)
                    results.getChildAt(0).performClick()
                }
                else -> Unit
            }
            // Role and education move on by themselves after a pick.
            if (step != OnboardingStep.ROLE && step != OnboardingStep.EDUCATION) continueButton.performClick()
            idle(300)
            // Every pass must change the step, and the message names the step that stayed.
            if (!activity.isFinishing) assertTrue("stuck on $step", model.state.value!!.step != step)
        }
        // Passing whether MODELS was seen lets the expected list match either case of that step.
        val flow = OnboardingState(country = "GB", goal = "exam_prep").flow(seen.contains(OnboardingStep.MODELS))
        assertEquals(flow, seen)
        // Typing "AP Calculus" and picking the first result saved the full course name.
        assertEquals("AP Calculus AB", OnboardingStore.read().examName)
        assertTrue(Preferences.global.getBoolean("IsShowBoarding", false))
        // Picking the first role and the first education option leads to the stored grade "4".
        assertEquals("4", Preferences.global.getString("KEY_USER_GRADE", ""))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(VipBuyMoreAIActivity::class.java.name, next.component?.className)
        assertEquals("onBoarding", next.getStringExtra(VipBuyMoreAIActivity.FROM_KEY))
        // A British SIM: the store prices in pounds, so the paywall is the non-US one, in pounds.
        assertFalse(next.getBooleanExtra(VipBuyMoreAIActivity.IS_US, true))
        val paywall = Robolectric.buildActivity(VipBuyMoreAIActivity::class.java, next).setup().get()
        idle()
        val shop = paywall.supportFragmentManager.fragments.filterIsInstance<VipShopFragment>().single()
        assertEquals("£59.99", shop.getMViewBind().planYear.tvTotal.text.toString())
    }
}
