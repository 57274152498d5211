/*
 * Runs the older onboarding pages by hand. OnBoardingActivity is clicked through until it
 * finishes, and its next intent is fed into SelectGuideActivity. A grade pick there must store the
 * grade and open the paywall. The second test checks that the contrast page opens the paywall with
 * the onBoarding source and that the help page's back button closes it.
 */
package com.jalvofen.panda.ui.welcome

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalvofen.panda.R
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.view.TitleView
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The screens nothing starts now (the older onboarding with its grade pick, the AI-model contrast page) and scan help. */
@RunWith(RobolectricTestRunner::class)
class LegacyWelcomePagesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    /**
     * Advances the looper clock by ms and runs what falls due; the default of 0 runs only tasks
     * that are already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun olderOnboardingPagesLeadThroughTheGradePickToThePaywall() {
        val intro = Robolectric.buildActivity(OnBoardingActivity::class.java).setup().get()
        // Setup alone has already set the flag, before any page is clicked.
        assertTrue(Preferences.global.getBoolean("IsShowBoarding", false))
        // The number of intro pages is not fixed here: the start button is pressed until the
        // activity finishes.
        while (!intro.isFinishing) {
            intro.findViewById<View>(R.id.btnStart).performClick()
            idle()
        }
        val guide = shadowOf(intro).nextStartedActivity
        assertEquals(SelectGuideActivity::class.java.name, guide.component?.className)

        // Built from the very intent the intro started, so its extras carry over.
        val select = Robolectric.buildActivity(SelectGuideActivity::class.java, guide).setup().get()
        val grades = select.findViewById<RecyclerView>(R.id.recyclerView)
        // Measuring and laying out the list at 1080 × 2000 makes it bind item views; without this,
        // findViewHolderForAdapterPosition returns null.
        grades.measure(0, 0); grades.layout(0, 0, 1080, 2000)
        grades.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // university
        // Advances 1.5 s of looper time for delayed work after the pick, then waits up to 5 real
        // seconds for the page to finish.
        idle(1500)
        val deadline = System.currentTimeMillis() + 5000
        while (!select.isFinishing && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        // The grade is stored as the enum's value written out as a string.
        assertEquals(UserGuideType.UNIVERSITY.value.toString(), Preferences.global.getString("KEY_USER_GRADE", ""))
        val paywall = shadowOf(select).nextStartedActivity
        assertEquals(VipBuyMoreAIActivity::class.java.name, paywall.component?.className)
    }

    @Test
    fun contrastPageOpensThePaywallAndScanHelpCloses() {
        val contrast = Robolectric.buildActivity(VipModeContrastActivity::class.java,
            android.content.Intent().putExtra("isUS", true)).setup().get()
        contrast.findViewById<View>(R.id.btnBottom).performClick()
        assertTrue(contrast.isFinishing)
        val paywall = shadowOf(contrast).nextStartedActivity
        assertEquals(VipBuyMoreAIActivity::class.java.name, paywall.component?.className)
        assertEquals("onBoarding", paywall.getStringExtra(VipBuyMoreAIActivity.FROM_KEY))

        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        // Only the numbering prefix of the step title is checked.
        assertTrue(help.findViewById<TextView>(R.id.tvStep3Title).text.startsWith("3."))
        help.findViewById<TitleView>(R.id.titleView).backButton.performClick()
        assertTrue(help.isFinishing)
    }
}
