/*
 * Starts the backend once, builds AboutMEActivity and counts the rows in its features and core
 * containers. It then taps the terms and privacy links and checks the VIEW intents for the
 * AppUrlConfig addresses. Last, it taps the title-bar back button and checks that the activity
 * finishes.
 */
package com.jalvofen.panda.ui.main.me

import android.content.Intent
import android.view.ViewGroup
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.standin.backend.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 10: About lists the app's features and goals and opens the terms and privacy pages. */
@RunWith(RobolectricTestRunner::class)
class AboutMEActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            // Run in @BeforeClass, so the backend exists before the activity is built.
            StandInBackend.shared()
        }
    }

    @Test
    fun aboutShowsItsRowsAndOpensTheLinks() {
        val about = Robolectric.buildActivity(AboutMEActivity::class.java).setup().get()
        // Three feature rows and four core rows are expected as child views.
        assertEquals(3, about.findViewById<ViewGroup>(R.id.layoutFeatures).childCount)
        assertEquals(4, about.findViewById<ViewGroup>(R.id.layoutCore).childCount)
        about.findViewById<android.view.View>(R.id.tvTerms).performClick()
        val terms = shadowOf(about).nextStartedActivity
        // Comparing pairs checks the action and the URL in one assertion.
        assertEquals(Intent.ACTION_VIEW to AppUrlConfig.termsOfServiceURL, terms.action to terms.dataString)
        about.findViewById<android.view.View>(R.id.tvPrivacy).performClick()
        // nextStartedActivity gives the privacy intent, since the terms intent was already taken.
        assertEquals(AppUrlConfig.privacyPolicyURL, shadowOf(about).nextStartedActivity.dataString)
        // The back button is reached through the activity's data binding.
        about.mDatabind.titleView.backButton.performClick()
        assertTrue(about.isFinishing)
    }
}
