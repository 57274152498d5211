/*
 * Drives the debug panel and its kits under Robolectric, with the panda.debug system property set
 * for the whole class and cleared afterwards. tapKit opens the panel through the DoKit entry view
 * on a host activity and clicks a list row by its label. open then takes the next intent the host
 * started, checks its target class and builds that activity from the intent. One HelpActivity host
 * serves several kits in a row, so each tap that starts an activity has to be consumed by open
 * before the next one is checked. Accounts, memberships and decks come from the shared
 * StandInBackend.
 */
package com.jalvofen.panda.dokit

import ai.fennevan.bugtags.BugtagsKit
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.didichuxing.doraemonkit.DoKit
import com.google.gson.JsonObject
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.abtest.RemoteABTestManager
import com.jalvofen.panda.app.util.abtest.RemoteTestConfig
import com.jalvofen.panda.app.util.abtest.RemoteTestGroup
import com.jalvofen.panda.app.util.abtest.RemoteTestItem
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.AppWebActivity
import com.jalvofen.panda.ui.appweb.AppWebDestination
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.latex.LatexWebActivity
import com.jalvofen.panda.ui.welcome.HelpActivity
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The debug start (panda.debug=true) and its panel's kits, opened from the panel's list: A/B override
 * (a picked group is stored as the override), study-set QA faults, the web container list, Bugtags,
 * the LaTeX test page, and the study foundation checks with its bridge demo page.
 */
@RunWith(RobolectricTestRunner::class)
class DebugKitsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun debugStart() {
            // Set before the backend and any activity start, so the app comes up as a debug start.
            // normalStart clears it so later test classes start normally.
            System.setProperty("panda.debug", "true")
            StandInBackend.shared()
        }

        @AfterClass
        @JvmStatic
        fun normalStart() {
            System.clearProperty("panda.debug")
        }
    }

    /** Opens the debug panel from [host]'s DoKit button and taps the kit named [name] there. */
    private fun tapKit(host: Activity, name: Int) {
        // Looks up the DoKit entry by its tag on the host's decor view; the click is expected to
        // show the panel as a framework AlertDialog.
        host.window.decorView.findViewWithTag<View>(DoKit.ENTRY_TAG).performClick()
        val list = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView
        // first throws when no row's text equals the resolved label, which fails the test for a
        // missing kit.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == host.getString(name) }
        // The adapter position is passed both as the position and as the id.
        list.performItemClick(list.getChildAt(position), position, position.toLong())
    }

    private fun <T : Activity> open(host: Activity, started: Class<T>): T {
        // nextStartedActivity takes the oldest intent the host has not yet handed out, so calls
        // must follow the order of the taps.
        val intent = shadowOf(host).nextStartedActivity
        assertEquals(started.name, intent.component?.className)
        // The activity is built with the started intent itself, so its extras reach the page.
        return Robolectric.buildActivity(started, intent).setup().get()
    }

    @Test
    fun kitsOpenTheirPages() {
        val host = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        tapKit(host, R.string.dk_kit_remote_ab_change)
        val ab = open(host, RemoteABTestChangeActivity::class.java)
        // The A/B page must show at least three buttons in its container.
        assertTrue(ab.findViewById<ViewGroup>(R.id.buttonContainer).childCount >= 3)

        tapKit(host, R.string.dk_kit_study_set_qa)
        open(host, StudySetQaActivity::class.java)

        // Only checks that the Bugtags kit can be tapped; no started activity is consumed for it.
        // The kit's name serves as the label's resource id.
        tapKit(host, BugtagsKit().name)

        // The web container list needs a real account; its injection page keeps the Writing destination.
        VerifiedUser.signIn()
        tapKit(host, R.string.dk_kit_app_web)
        // Unlike the panel, the web container list is an AppCompat dialog. It must hold six
        // entries, and the one at index 3 must open the Writing humanizer destination on the test
        // injection page with entry set to debug.
        val list = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView
        assertEquals(6, list.adapter.count)
        // The ListView itself is passed as the clicked view.
        list.performItemClick(list, 3, 3)
        val web = shadowOf(host).nextStartedActivity
        assertEquals(AppWebActivity::class.java.name, web.component?.className)
        assertEquals(AppWebDestination.WRITING_HUMANIZER.name, web.getStringExtra("destination"))
        assertTrue(web.getStringExtra("url")!!.endsWith("/__app_web_test__/injection.html"))
        assertEquals("debug", web.getStringExtra("entry"))

        // The LaTeX test page is built directly rather than through the panel, and its single
        // WebView must have loaded the packaged corver.html asset.
        val latex = Robolectric.buildActivity(LatexWebActivity::class.java).setup().get()
        val page = VerifiedUser.webViews(latex.window.decorView).single()
        assertEquals("file:///android_asset/corver.html", shadowOf(page).lastLoadedUrl)
    }

    @Test
    fun abOverridePicksTheTappedGroup() {
        // The manager takes overrides in debug builds alone, as the debug start makes the app.
        assertTrue(AppConstantInfo.isDebug())
        // Two groups with equal weights of 50; the page reports group 1 as current before any
        // override.
        val groups = listOf(RemoteTestGroup(1, "a", "Old home", 50, "ab_home_a"), RemoteTestGroup(2, "b", "New home", 50, "ab_home_b"))
        val abTests = RemoteABTestManager.getInstance()
        // The config goes straight to the manager's singleton, so the page built next shows this
        // one test.
        abTests.initialize(RemoteTestConfig(listOf(RemoteTestItem("home_test", "Home", false, false, 3, true, 1, null, groups))))
        val page = Robolectric.buildActivity(RemoteABTestChangeActivity::class.java).setup().get()
        val list = page.findViewById<ViewGroup>(R.id.buttonContainer)
        // The test's button is the container's child at index 3, and its label is matched in the
        // text the app writes.
        assertTrue("当前分组: Old home (ID: 1)" in (list.getChildAt(3) as Button).text)

        // The test's button opens its group menu; the user picks the other group there.
        list.getChildAt(3).performClick()
        // Popup menus get their own windows, so WindowManagerGlobal's private mViews list is read
        // through reflection to reach every attached root view.
        val windows = Class.forName("android.view.WindowManagerGlobal").run {
            getDeclaredField("mViews").apply { isAccessible = true }.get(getMethod("getInstance").invoke(null)) as List<*>
        }
        // Depth-first search that returns the first ListView under a view, or null.
        fun menu(v: View?): ListView? = v as? ListView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { menu(g.getChildAt(it)) } }
        val menu = windows.firstNotNullOf { menu(it as View) }
        // Clicks the row whose MenuItem title contains New home, passing a null view.
        menu.performItemClick(null, (0 until menu.count).first { "New home" in (menu.adapter.getItem(it) as MenuItem).title!! }, 0)

        // The pick is stored under debug_override_ plus the test key, the manager then reports
        // group 2, and the button label changes to match.
        assertEquals(2, abTests.getABTestPreferences().getInt("debug_override_home_test", -1))
        assertEquals(2, abTests.getCurrentGroup("home_test"))
        assertTrue("当前分组: New home (ID: 2)" in (list.getChildAt(3) as Button).text)
    }

    @Test
    @Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class], instrumentedPackages = ["androidx.webkit"])
    fun studyFoundationPageReportsGateTokenAndDecks() {
        val backend = StandInBackend.shared()
        val uid = VerifiedUser.signIn()
        // Membership is set on the backend side; the gate only sees it after the app refreshes it
        // from the server.
        backend.setMembership(uid, true)
        // Six decks of the user's own: the page asks for page 2 of 5, which holds one of them.
        repeat(6) {
            // Each id comes from the backend state's counter, and each deck is ACTIVE and owned by
            // uid, so it counts toward the user's own list.
            val id = backend.state.newId()
            backend.state.decks[id] = JsonObject().apply {
                addProperty("id", id); addProperty("ownerUid", uid); addProperty("name", "Deck $id"); addProperty("tag", "ACTIVE")
            }
        }
        val host = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        tapKit(host, R.string.dk_kit_study_foundation)
        val page = open(host, StudyFoundationDebugActivity::class.java)
        val log = page.findViewById<TextView>(R.id.tvStatus)
        // The status log shows only the first 8 characters of the uid.
        assertTrue("realLoggedIn=true anonymous=false\nuid=${uid.take(8)}" in log.text)

        // A member passes the gate once the membership is refreshed from the server.
        page.findViewById<View>(R.id.btnGate).performClick()
        // The gate check, token fetch and deck listing run asynchronously and all append to the
        // same log, so each step polls for its own line.
        waitFor { "gate granted ✓" in log.text }
        page.findViewById<View>(R.id.btnIdToken).performClick()
        waitFor { Regex("idToken ✓ length=[1-9]").containsMatchIn(log.text) }
        page.findViewById<View>(R.id.btnDeckList).performClick()
        waitFor { "v8/decks/list code=0 decks=1 page=2" in log.text }

        // The packaged bridge demo page loads, and its echo request is answered.
        page.findViewById<View>(R.id.btnLoadBridgeDemo).performClick()
        var demo: WebView? = null
        // Waits for a WebView whose last loaded URL starts with the packaged demo page's local
        // URL. demo is assigned inside the lambda so the value survives the wait.
        waitFor { demo = VerifiedUser.webViews(page.window.decorView).firstOrNull { shadowOf(it).lastLoadedUrl?.startsWith(LocalH5Assets.url("bridge/bridge_demo.html")) == true }; demo != null }
        // Posts a request as the page would, from the local assets origin on the
        // BridgeDemoTransport channel. resolved then gathers the replies, and one must carry
        // requestId demo1 and echo hello.
        PageSide.post(demo!!, "BridgeDemoTransport", LocalH5Assets.ORIGIN, """{"type":"request","requestId":"demo1","operation":"echo","payload":{"text":"hello"}}""")
        assertTrue(PageSide.resolved(demo!!, "BridgeDemo").any { it["requestId"].asString == "demo1" && "hello" in it.toString() })
    }
}
