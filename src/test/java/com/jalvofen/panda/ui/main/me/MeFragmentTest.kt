/*
 * One test walks the Me tab in order. It signs in an email user through FirebaseAuth and
 * UserManager, starts MainActivity and posts tab index 3 on the switchMainTabIndex bus. It checks
 * the name, then holds the avatar to copy the ids. It logs out through the confirm dialog and
 * checks that an anonymous user with a new id replaces the old one. Only then does it tap the
 * buttons that open login, scan, feedback and about. It checks the dark appearance and the German
 * language last, since those recreate the activity; for that reason the helpers below look views
 * up through screen.get() every time.
 */
package com.jalvofen.panda.ui.main.me

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.feedback.FeedbackActivity
import com.jalvofen.panda.ui.login.LoginActivity
import com.jalvofen.panda.ui.login.qr.QrLoginActivity
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import com.jeremyliao.liveeventbus.LiveEventBus
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 9: the Me tab shows the account, copies the ids, changes appearance and language, logs out. */
@RunWith(RobolectricTestRunner::class)
class MeFragmentTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    /**
     * Runs all main-looper work queued at the current virtual time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun accountIdsAppearanceLogoutAndLanguage() {
        FirebaseAuth.getInstance().signInWithCustomToken("me_tab_user")
        // This map fills UserManager's account; the name Ada is what tvUserName must show.
        UserManager.handleSignInEvent(mapOf("userID" to "me_tab_user", "isAnonymous" to false, "isSigned" to 1,
            "loginType" to "email", "userName" to "Ada", "email" to "ada@example.com"))
        Preferences.global.putBoolean("IsShowBoarding", true)
        // The controller is kept instead of the activity, so get() later returns the current
        // activity after it is recreated.
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        // After this post, find() expects exactly one MeFragment among the activity's fragments.
        LiveEventBus.get("switchMainTabIndex", Int::class.java).post(3)
        idle()
        // Appearance and language recreate the activity, so views are looked up in the current one.
        fun <T : View> find(id: Int): T =
            screen.get().supportFragmentManager.fragments.filterIsInstance<MeFragment>().single().requireView().findViewById(id)
        // Throws if no fragment has the tag or it is not a DialogFragment.
        fun dialog(tag: String) = screen.get().supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        waitFor { find<TextView>(R.id.tvUserName).text == "Ada" }
        assertEquals(View.VISIBLE, find<View>(R.id.itemLogout).visibility)

        // Holding the avatar for four seconds copies the ids.
        find<View>(R.id.ivAvatar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Moves the virtual clock forward 4000 ms, so the delayed long-press action runs without
        // real waiting; no ACTION_UP is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4_000))
        val clip = (screen.get().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // Only the first line of the clip is checked.
        assertTrue(clip.getItemAt(0).text.startsWith("userId: me_tab_user\n"))

        find<View>(R.id.itemLogout).performClick()
        // Lets the logout dialog attach before it is looked up by tag.
        idle()
        dialog("logout_dialog").requireView().findViewById<View>(R.id.btnConfirm).performClick()
        // Polls because logout finishes after the click; the login button showing marks the
        // signed-out view.
        waitFor { find<View>(R.id.btnLogin).visibility == View.VISIBLE }
        assertTrue(UserManager.userInfoData!!.isAnonymous)
        // The anonymous user has a fresh id, not the one signed in above.
        assertNotEquals("me_tab_user", UserManager.userInfoData!!.userID)
        assertNull(FirebaseAuth.getInstance().currentUser)

        // Login, scan-to-login, feedback and about open their screens.
        val opened = listOf(R.id.btnLogin, R.id.btnScan, R.id.itemFeedback, R.id.itemAbout).map {
            find<View>(it).performClick()
            // component!! fails if a tap starts nothing, and each call removes the intent it
            // returns.
            shadowOf(screen.get()).nextStartedActivity.component!!.className
        }
        assertEquals(listOf(LoginActivity::class, QrLoginActivity::class, FeedbackActivity::class, AboutMEActivity::class).map { it.java.name }, opened)

        find<View>(R.id.itemAppearance).performClick()
        idle()
        // Choosing dark sets the app-wide default night mode checked below.
        dialog("appearance_dialog").requireView().findViewById<View>(R.id.txtDark).performClick()
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The appearance row's right-hand text must show the dark label in the current activity.
        assertEquals(screen.get().getString(R.string.appearance_dark), find<View>(R.id.itemAppearance).findViewById<TextView>(R.id.tvRightText).text)

        find<View>(R.id.itemLanguage).performClick()
        idle()
        val list = dialog("tag").requireView().findViewById<RecyclerView>(R.id.rv_languages)
        // The position is looked up from the supported list, so the test does not depend on the
        // order of languages.
        val german = LanguageUtil.getSupportedLanguages("").indexOfFirst { it.code == "de" }
        // findViewHolderForAdapterPosition gives null for rows not laid out, so the list scrolls
        // there first.
        list.scrollToPosition(german)
        idle()
        list.findViewHolderForAdapterPosition(german)!!.itemView.performClick()
        idle()
        // LanguageUtil now reports German as the app language.
        assertEquals("de", LanguageUtil.getLanguage())
    }
}
