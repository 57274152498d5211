/*
 * Opens exam-prep plan 7 in ExamPrepActivity, with the web classes shadowed, and checks that the
 * loaded URL passes ExamPrepHostPolicy.trustedPage. It then talks to the page as its script would,
 * posting JSON messages to the FennevanEPTransport and FennevanEPRequestTransport bridges. Each
 * message carries the fragment's sessionToken as nonce and the page's URL. Replies are read back
 * from the scripts evaluated on the page. Each test signs a user in on the shared backend, whose
 * state holds plans, memberships and uploads, and checks a flow's effect there or in the intents
 * the activity starts. The flows are listing and deleting plans, the study-tool paywall, sharing a
 * mock exam, and uploading a photo as material.
 */
package com.jalvofen.panda.ui.examprep

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.google.gson.JsonObject
import com.jalvofen.panda.app.web.LocalH5Assets
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.studyset.StudySetCreationActivity
import com.jalvofen.panda.ui.appweb.VerifiedUser
import com.jalvofen.panda.ui.appweb.VerifiedUser.webViews
import com.jalvofen.panda.ui.vip.VipBuySheet
import com.jalvofen.panda.pickedPhoto
import com.jalvofen.panda.resetFileProviderRoots
import com.jalvofen.panda.waitFor
import com.jalvofen.web.PageSide
import java.io.File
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
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** An exam-prep plan's page asks for its study tools (one is free, the others meet the paywall until the user is a member), exports a mock exam and uploads a picked photo as material. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PageSide.Features::class, PageSide.Compat::class, PageSide.Page::class, PdfDocumentStandIn::class], instrumentedPackages = ["androidx.webkit"])
class ExamPrepPlanTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.shared()
        }
    }

    /** Opens plan 7's page; returns the activity, its exam-prep fragment and the page's WebView. */
    private fun openPlan(): Triple<ExamPrepActivity, ExamPrepFragment, WebView> {
        val app = RuntimeEnvironment.getApplication()
        resetFileProviderRoots()
        // The route's bundle for plan id "7" becomes the intent's extras.
        val activity = Robolectric.buildActivity(ExamPrepActivity::class.java,
            Intent(app, ExamPrepActivity::class.java).putExtras(ExamPrepRoute.plan(ExamPrepLocation("7")).bundle())).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<ExamPrepFragment>().single()
        var url: String? = null
        // Waits until any WebView has loaded a URL; single() below then also requires that there
        // is only one WebView.
        waitFor { url = webViews(activity.window.decorView).firstNotNullOfOrNull { shadowOf(it).lastLoadedUrl }; url != null }
        // Fails before any message is posted if the loaded page is not one the policy trusts.
        assertTrue(ExamPrepHostPolicy.trustedPage(url))
        return Triple(activity, fragment, webViews(activity.window.decorView).single())
    }

    /** Posts the page's message [type] #[id] with [payload] to the host's FennevanEPTransport. */
    private fun post(fragment: ExamPrepFragment, page: WebView, type: String, id: String, payload: JsonObject) =
        PageSide.post(page, "FennevanEPTransport", LocalH5Assets.ORIGIN, JsonObject().apply {
            // The nonce must be this fragment's sessionToken and page must be the WebView's
            // current URL; the message itself sits inside with its type, id and payload.
            addProperty("nonce", fragment.sessionToken); addProperty("page", page.url)
            add("message", JsonObject().apply { addProperty("type", type); addProperty("id", id); add("payload", payload) })
        }.toString())

    @Test
    fun thePlanPageListsAndDeletesTheUsersPlanThroughTheFlashcardsServer() {
        val uid = VerifiedUser.signIn()
        val id = backend.state.newId()
        // A plan owned by the signed-in user is put straight into backend state before the page
        // opens.
        backend.state.examPreps[id] = JsonObject().apply { addProperty("id", id); addProperty("ownerUid", uid); addProperty("name", "Calculus") }
        val (_, _, page) = openPlan()
        // The page's own fetch of the deck list must contain the plan. The comma after the id
        // keeps an id such as 12 from matching 123.
        assertTrue("\"id\":$id," in PageSide.fetch(page, "list", "GET", "${backend.flashcardsUrl}/v8/decks/list")["body"].asString)
        // Deleting through the page must return 200 and remove the plan from backend state.
        assertEquals(200, PageSide.fetch(page, "delete", "DELETE", "${backend.flashcardsUrl}/v1/exam-predictions/pub/$id")["status"].asInt)
        assertFalse(backend.state.examPreps.containsKey(id))
    }

    @Test
    fun aFreeUserMeetsThePaywallForASecondToolAndGetsItAfterPaying() {
        val uid = VerifiedUser.signIn()
        val (_, fragment, page) = openPlan()
        // Every request names plan 7, outline o1, topic 2 of group 1, and the tool being asked
        // for.
        fun ask(id: String, tool: String) = post(fragment, page, "requestStudyToolAccess", id, JsonObject().apply {
            addProperty("epId", "7"); addProperty("outlineId", "o1"); addProperty("tool", tool)
            addProperty("topicGroupId", "1"); addProperty("topicId", "2")
        })
        val evaluated = Shadow.extract<PageSide.Page>(page).evaluated
        // A reply is a script carrying the request id and the allowed flag as JSON.
        fun answered(id: String, allowed: Boolean) = evaluated.any { "\"id\":\"$id\",\"result\":{\"allowed\":$allowed}" in it }

        // The first tool of a plan is free; a second one is for members, so a free user meets the paywall.
        ask("a1", "quiz")
        waitFor { answered("a1", true) }
        ask("a2", "flashCard")
        var sheet: VipBuySheet? = null
        // The paywall is a VipBuySheet tagged studyPaywall in the fragment's child fragment
        // manager.
        waitFor { sheet = fragment.childFragmentManager.findFragmentByTag("studyPaywall") as? VipBuySheet; sheet != null }
        // While the sheet is up, no reply for a2 has been sent to the page at all.
        assertTrue(evaluated.none { "\"a2\"" in it })

        // Paying on the sheet; closing it retries the refused request once, now granted.
        backend.setMembership(uid, true)
        sheet!!.dismiss()
        waitFor { answered("a2", true) }
    }

    @Test
    fun aMemberSharesAMockExamAsAFileOfTheExamPrepProvider() {
        backend.setMembership(VerifiedUser.signIn(), true)
        val app = RuntimeEnvironment.getApplication()
        val (activity, fragment, page) = openPlan()
        val evaluated = Shadow.extract<PageSide.Page>(page).evaluated

        // The preview asks to share; once granted, the page sends the exam's html for export.
        post(fragment, page, "requestMockExamPreviewAccess", "p1", JsonObject().apply { addProperty("action", "share") })
        // The grant comes back as a script that names the epv2-mock-exam-preview-access-granted
        // event.
        waitFor { evaluated.any { "epv2-mock-exam-preview-access-granted" in it } }
        post(fragment, page, "shareMockExam", "s1", JsonObject().apply {
            addProperty("title", "Mock exam"); addProperty("html", "<h1>Mock exam</h1><p>1. What is 2 + 2?</p>")
        })
        // peekNextStartedActivity waits without taking the intent; nextStartedActivity then takes
        // it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the ACTION_SEND intent that carries the file.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content", uri.scheme)
        // The exported file is served under the app's own epfiles authority.
        assertEquals("${app.packageName}.epfiles", uri.authority)
        // The same URI is also set as clip data, which lets the read grant reach the app that
        // receives the share.
        assertEquals(uri, send.clipData!!.getItemAt(0).uri)
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        // The export is also written into the cache's ep_exports directory, with content.
        assertTrue(File(app.cacheDir, "ep_exports").listFiles()!!.any { it.length() > 0 })
    }

    @Test
    fun aPhotoPickedOnThePlanPageIsUploadedAsExamMaterial() {
        VerifiedUser.signIn()
        val (activity, fragment, page) = openPlan()
        // Request messages go to a separate bridge, with type "request", a requestId and an
        // operation name.
        fun request(id: String, operation: String, payload: JsonObject) =
            PageSide.post(page, "FennevanEPRequestTransport", LocalH5Assets.ORIGIN, JsonObject().apply {
                addProperty("nonce", fragment.sessionToken); addProperty("page", page.url)
                add("message", JsonObject().apply {
                    addProperty("type", "request"); addProperty("requestId", id); addProperty("operation", operation); add("payload", payload)
                })
            }.toString())
        // Replies come from what the page's ExamPrepRequests.HANDLER resolved. Progress updates
        // are skipped, and the latest final reply for the id wins.
        fun answer(id: String) = PageSide.resolved(page, ExamPrepRequests.HANDLER).lastOrNull { it["requestId"].asString == id && !it.has("progress") }

        // The page asks for photos; the photo picker answers with a PNG shared through the .epfiles provider.
        request("m1", "selectMaterials", JsonObject().apply { addProperty("source", "camera") })
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        // The picker is StudySetCreationActivity, started for a result; its OK result below
        // carries a picked photo's URI.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(StudySetCreationActivity::class.java.name, picker.intent.component?.className)
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedPhoto()))
        waitFor { answer("m1") != null }
        // One picked photo gives exactly one material, marked as an image and holding the handle
        // used for the upload.
        val material = answer("m1")!!["data"].asJsonArray.single().asJsonObject
        assertTrue(material["image"].asBoolean)

        // Uploading the handle sends the photo, as a JPEG, to the server, which names the stored file.
        request("u1", "uploadMaterial", JsonObject().apply { add("handle", material["handle"]) })
        waitFor { answer("u1") != null }
        val uploaded = answer("u1")!!
        assertTrue(uploaded.toString(), uploaded["success"].asBoolean)
        // The upload name is the part of fileUrl after /upload/, the key under which the backend
        // stored the type and bytes.
        val (type, bytes) = backend.state.uploads.getValue(uploaded["data"].asJsonObject["fileUrl"].asString.substringAfterLast("/upload/"))
        assertEquals("image/jpeg", type)
        assertTrue(bytes.isNotEmpty())
    }
}
