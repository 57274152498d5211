package com.jalvofen.panda

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.didichuxing.doraemonkit.DoKit
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.preference.Preferences
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.main.MainActivity
import com.jalvofen.panda.ui.main.home.NewHomeFragment
import com.jalvofen.panda.ui.welcome.WelcomeActivity
import com.jalvofen.panda.ui.welcome.onboarding.NewOnboardingActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/**
 * The program's start, as Android runs it: the launcher activity, then the screen it routes to.
 * `mvn test -Dtest=StartTest` is the README's start command; it leaves what the home screen shows
 * under target/start/ (screen.png and screen.txt). With `-Dpanda.debug=true` (the debug start) it
 * also opens the debug panel from the home screen's DoKit button and leaves panel.png and panel.txt.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
class StartTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    private fun launch(): Intent {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.jalvofen.panda", WelcomeActivity::class.java.name)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launcher).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(welcome.isFinishing)
        return shadowOf(welcome).nextStartedActivity
    }

    @Test
    fun launcherOpensHomeTabOnceOnboardingIsDone() {
        Preferences.global.putBoolean("IsShowBoarding", true)
        val next = launch()
        assertEquals(MainActivity::class.java.name, next.component?.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val home = main.supportFragmentManager.fragments.filterIsInstance<NewHomeFragment>().single()
        assertTrue(home.isVisible)
        record(main.window.decorView)
        if (AppConstantInfo.isDebug()) {
            main.window.decorView.findViewWithTag<View>(DoKit.ENTRY_TAG).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            record(ShadowDialog.getLatestDialog().window!!.decorView, "panel")
        }
    }

    @Test
    fun firstRunOpensOnboarding() {
        Preferences.global.putBoolean("IsShowBoarding", false)
        assertEquals(NewOnboardingActivity::class.java.name, launch().component?.className)
    }

    /** Writes the screen as a PNG and its visible texts to target/start/ ([name].png and [name].txt). */
    private fun record(root: View, name: String = "screen") {
        val dir = File("target/start").apply { mkdirs() }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // isShown also asks the view's parents, so a hidden group hides all it holds.
        val texts = root.descendants().filter { it.isShown && it is TextView && it.text.isNotBlank() }.map { (it as TextView).text.toString() }.toList()
        File(dir, "$name.txt").writeText(texts.joinToString("\n") + "\n")
    }
}
