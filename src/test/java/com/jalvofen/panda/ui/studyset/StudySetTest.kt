package com.jalvofen.panda.ui.studyset

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import android.webkit.WebView
import com.jalvofen.panda.R
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.BuildType
import com.jalvofen.panda.app.util.NetEnvironment
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.dokit.StudySetQaActivity
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.appweb.VerifiedUser.webViews
import com.jalvofen.panda.ui.vip.VipBuyMoreAIActivity
import com.jalvofen.panda.pickedPhoto
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** Study-set creation from a picked photo against the flashcards stand-in, the packaged study-set page answered through its bridges, and a QA fault armed for the create. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class], instrumentedPackages = ["androidx.webkit"])
class StudySetTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    private fun pageOf(activity: Activity): WebView {
        var view: WebView? = null
        waitFor { view = webViews(activity.window.decorView).firstOrNull { shadowOf(it).lastLoadedUrl != null }; view != null }
        return view!!
    }

    /** Opens creation from a picked photo and starts generating. */
    private fun createFromPhoto(): StudySetCreationActivity {
        val create = Robolectric.buildActivity(StudySetCreationActivity::class.java,
            Intent().putExtra("createEntrance", "flashcards").putExtra("source", "photos")).setup().get()
        val picker = shadowOf(create).nextStartedActivityForResult
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("photos", pickedPhoto()) })
        waitFor { !create.binding.name.text.isNullOrEmpty() }
        assertEquals("notes", create.binding.name.text.toString())
        create.findViewById<View>(R.id.startGenerating).performClick()
        return create
    }

    /** The study set the creation screen opens once the deck is made. */
    private fun openedSet(create: Activity): Intent {
        var opened: Intent? = null
        waitFor {
            shadowOf(create).nextStartedActivity?.takeIf { it.component?.className == StudySetActivity::class.java.name }?.let { opened = it }
            opened != null
        }
        return opened!!
    }

    @Test
    fun aSetMadeFromAPickedPhotoIsListedAndDeletedThroughThePage() {
        val uid = VerifiedUser.signIn()
        val create = createFromPhoto()
        // The photo goes to the storage host the stand-in grants, then the deck is made from it.
        val opened = openedSet(create)
        val deck = backend.state.decks.values.single { it["ownerUid"].asString == uid }
        val id = deck["id"].asLong
        assertEquals(id.toString(), opened.getStringExtra("deckId"))
        val stored = deck["resources"].asJsonArray.single().asJsonObject["originUrl"].asString
        assertTrue(stored.startsWith("https://${StandInBackend.UPLOAD_HOST}/") && backend.state.uploads.containsKey(stored.substringAfter("/upload/")))

        val set = Robolectric.buildActivity(StudySetActivity::class.java, opened).setup().get()
        val page = pageOf(set)
        assertTrue(shadowOf(page).lastLoadedUrl.startsWith(StudySetHostPolicy.URL))
        assertTrue("deckId=$id" in shadowOf(page).lastLoadedUrl)
        // The page lists, generates and deletes the user's sets through the business bridge.
        assertTrue("\"id\":$id," in PageSide.fetch(page, "list", "GET", "${backend.flashcardsUrl}/v8/decks/list")["body"].asString)
        // Generating content is for members: for a free user the native side answers 403 itself.
        assertEquals(403, PageSide.fetch(page, "generate", "POST", "${backend.flashcardsUrl}/v1/decks/$id/generate-content")["status"].asInt)
        assertEquals(200, PageSide.fetch(page, "delete", "DELETE", "${backend.flashcardsUrl}/v1/decks/$id")["status"].asInt)
        assertFalse(backend.state.decks.containsKey(id))
        // The page's native calls are answered; a free user's unlock request meets the paywall.
        PageSide.post(page, "StudySetNativeV1", LocalH5Assets.ORIGIN, """{"v":1,"id":"c1","method":"allowAIConsent","params":{}}""")
        waitFor { Shadow.extract<PageSide.Page>(page).evaluated.any { "\"id\":\"c1\",\"result\":true" in it } }
        PageSide.post(page, "FennevanHostAndroid", LocalH5Assets.ORIGIN,
            """{"v":1,"id":"p1","method":"paywall.request","params":{"source":"quiz","deckId":42}}""")
        val paywall = shadowOf(set).nextStartedActivityForResult.intent
        assertEquals(VipBuyMoreAIActivity::class.java.name, paywall.component?.className)
        assertEquals("study_set_quiz", paywall.getStringExtra(VipBuyMoreAIActivity.FROM_KEY))
    }

    @Test
    fun aCreateWhoseAnswerTheQaPageDropsIsFoundAgainOnRetry() {
        val uid = VerifiedUser.signIn()
        // The QA page arms faults only in a debug build on the test servers.
        val build = AppConstantInfo.buildType
        val env = AppConstantInfo.netEnvironment
        AppConstantInfo.init(buildType = BuildType.DEBUG)
        AppConstantInfo.setNetEnvironment(NetEnvironment.LOCAL)
        try {
            val qa = Robolectric.buildActivity(StudySetQaActivity::class.java).setup().get()
            qa.findViewById<View>(R.id.btnArmLost).performClick()
            assertEquals(StudySetQaFaults.Mode.RESPONSE_LOST, StudySetQaFaults.armedMode())
            // The server makes the deck but its answer is lost: the upload error and retry are shown.
            val create = createFromPhoto()
            waitFor(30) { create.binding.uploadRetry.isVisible }
            assertTrue(create.binding.uploadError.isVisible)
            val deck = backend.state.decks.values.single { it["ownerUid"].asString == uid }
            qa.findViewById<View>(R.id.btnReadCounts).performClick()
            assertTrue("armed=null attempts=1 reachedServer=1" in qa.findViewById<TextView>(R.id.tvStatus).text)
            // The fault fired once; the retry finds that deck instead of making a second one.
            create.binding.uploadRetry.performClick()
            assertEquals(deck["id"].asLong.toString(), openedSet(create).getStringExtra("deckId"))
            assertEquals(1, backend.state.decks.values.count { it["ownerUid"].asString == uid })
        } finally {
            StudySetQaFaults.disarm()
            AppConstantInfo.init(buildType = build)
            AppConstantInfo.setNetEnvironment(env)
        }
    }
}
