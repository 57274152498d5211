package com.jalvofen.panda.ui.examprep

import android.content.Intent
import com.google.gson.JsonObject
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.appweb.VerifiedUser.webViews
import com.jalvofen.panda.ui.vip.VipBuySheet
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** An exam-prep plan's page asks for its study tools: one is free, the others meet the paywall until the user is a member. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class], instrumentedPackages = ["androidx.webkit"])
class ExamPrepPlanTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    @Test
    fun aFreeUserMeetsThePaywallForASecondToolAndGetsItAfterPaying() {
        val uid = VerifiedUser.signIn()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(ExamPrepActivity::class.java,
            Intent(app, ExamPrepActivity::class.java).putExtras(ExamPrepRoute.plan(ExamPrepLocation("7")).bundle())).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ExamPrepFragment>().single()
        var url: String? = null
        waitFor { url = webViews(activity.window.decorView).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl }; url != null }
        assertTrue(ExamPrepHostPolicy.trustedPage(url))
        val page = webViews(activity.window.decorView).single()

        fun ask(id: String, tool: String) = PageSide.post(page, "FennevanEPTransport", LocalH5Assets.ORIGIN, JsonObject().apply {
            addProperty("nonce", fragment.sessionToken); addProperty("page", page.url)
            add("message", JsonObject().apply {
                addProperty("type", "requestStudyToolAccess"); addProperty("id", id)
                add("payload", JsonObject().apply {
                    addProperty("epId", "7"); addProperty("outlineId", "o1"); addProperty("tool", tool)
                    addProperty("topicGroupId", "1"); addProperty("topicId", "2")
                })
            })
        }.toString())
        val evaluated = Shadow.extract<PageSide.Page>(page).evaluated
        fun answered(id: String, allowed: Boolean) = evaluated.any { "\"id\":\"$id\",\"result\":{\"allowed\":$allowed}" in it }

        // The first tool of a plan is free; a second one is for members, so a free user meets the paywall.
        ask("a1", "quiz")
        waitFor { answered("a1", true) }
        ask("a2", "flashCard")
        var sheet: VipBuySheet? = null
        waitFor { sheet = fragment.childFragmentManager.findFragmentByTag("studyPaywall") as? VipBuySheet; sheet != null }
        assertTrue(evaluated.none { "\"a2\"" in it })

        // Paying on the sheet; closing it retries the refused request once, now granted.
        backend.setMembership(uid, true)
        sheet!!.dismiss()
        waitFor { answered("a2", true) }
    }
}
