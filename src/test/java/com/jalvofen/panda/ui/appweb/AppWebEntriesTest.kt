/*
 * Checks that the Home shortcuts and the Writing tab of MainActivity open web container
 * destinations, and that an anonymous user is sent to login instead. main() builds MainActivity
 * after setting a global preference. A click starts an intent, and openedPage waits for it, checks
 * its target and destination extra, and builds AppWebActivity from it. It then waits for a WebView
 * to load a URL, which is compared with the H5 origin for the current network environment. Web
 * pages load through PageSide's shadows.
 */
package com.jalvofen.panda.ui.appweb

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.descendants
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser.webViews
import com.jalvofen.panda.ui.login.LoginActivity
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The web container's destinations open from Home and the Writing tab through the study gate and load their pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class], instrumentedPackages = ["androidx.webkit"])
class AppWebEntriesTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.shared()
        }
    }

    /**
     * A getter, so the origin is read from the current environment on each use.
     */
    private val origin get() = AppWebUrls.h5Origin(AppConstantInfo.netEnvironment)

    private fun main(): MainActivity {
        // Puts IsShowBoarding as true in the global preferences before every MainActivity is
        // built.
        Preferences.global.putBoolean("IsShowBoarding", true)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Returns the first descendant TextView whose whole text equals text, or null when there is
     * none.
     */
    private fun View.withText(text: String): View? = descendants().firstOrNull { it is TextView && it.text.toString() == text }

    private fun clickText(root: View, text: String) {
        var view: View? = root.withText(text)!!
        // Climbs from the text view to the nearest ancestor with a click listener. If no ancestor
        // has one, the !! below fails.
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
    }

    /** Opens what [main] started and returns the URL its web page loaded. */
    private fun openedPage(main: MainActivity, destination: AppWebDestination): String {
        var started: Intent? = null
        // The Elvis keeps the first intent seen, so later polls don't take another one.
        waitFor { started = started ?: shadowOf(main).nextStartedActivity; started != null }
        assertEquals(AppWebActivity::class.java.name, started!!.component?.className)
        assertEquals(destination.name, started!!.getStringExtra("destination"))
        val web = Robolectric.buildActivity(AppWebActivity::class.java, started).setup().get()
        var url: String? = null
        // Waits until any WebView under the page has loaded a URL and returns the first one found.
        waitFor { url = webViews(web.window.decorView).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl }; url != null }
        return url!!
    }

    @Test
    fun tutorAndMiniGamesOpenFromHomeAndWritingInItsTab() {
        // An anonymous user is sent to login first.
        val anonymous = main()
        anonymous.findViewById<View>(R.id.tutor).performClick()
        var login: Intent? = null
        // Same polling as in openedPage: the first started intent is kept and must target
        // LoginActivity.
        waitFor { login = login ?: shadowOf(anonymous).nextStartedActivity; login != null }
        assertEquals(LoginActivity::class.java.name, login!!.component?.className)

        // Signing in first means the MainActivity built next sees a real account.
        VerifiedUser.signIn()
        val main = main()
        main.findViewById<View>(R.id.tutor).performClick()
        assertTrue(openedPage(main, AppWebDestination.TUTOR).startsWith("$origin/home/app/whiteboard-tutor"))

        clickText(main.window.decorView, main.getString(R.string.new_home_mini_games))
        assertTrue(openedPage(main, AppWebDestination.MINI_GAMES).startsWith("$origin/mini-games/home"))

        // The Writing tab shows an AppWebFragment inside main instead of starting an activity. The
        // wait therefore looks for the single visible one and the URL its WebView loaded.
        main.findViewById<BottomNavigationView>(R.id.bottomNavigationChat).selectedItemId = R.id.newWriting
        var url: String? = null
        waitFor {
            val writing = main.supportFragmentManager.fragments.filterIsInstance<AppWebFragment>().singleOrNull { it.isVisible }
            url = writing?.view?.let { webViews(it).firstNotNullOfOrNull { view -> shadowOf(view).lastLoadedUrl } }
            url != null
        }
        assertTrue(url!!.startsWith("$origin/home/ai-humanizer"))
    }
}
