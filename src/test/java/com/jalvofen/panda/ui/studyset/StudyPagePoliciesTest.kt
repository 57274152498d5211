/*
 * Calls the policy objects as plain functions, with no Android runner. Nearly every accepted URL,
 * path or message sits beside a near miss that must be refused, so a loosened check fails here.
 */
package com.jalvofen.panda.ui.studyset

import com.jalvofen.panda.ui.examprep.ExamPrepHostPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Which pages, assets and messages the packaged study-set and exam-prep hosts accept, and what printing may load. */
class StudyPagePoliciesTest {

    @Test
    fun hostsTrustOnlyTheirPackagedPageAndAssets() {
        // A query and a fragment after the page URL are still accepted.
        assertTrue(StudySetHostPolicy.trustedPage(StudySetHostPolicy.URL + "?deckId=3#top"))
        // The explicit :443 port is refused even though it is https's default, so the authority is
        // not treated as equal to the portless form.
        assertFalse(StudySetHostPolicy.trustedPage("https://appassets.androidplatform.net:443/assets/fennevan_h5/study_set/page/study-set.html"))
        // User info before the host is refused.
        assertFalse(ExamPrepHostPolicy.trustedPage("https://user@appassets.androidplatform.net/assets/" + ExamPrepHostPolicy.ASSET))
        assertTrue(ExamPrepHostPolicy.allowedAsset("/assets/fennevan_h5/Shared/fonts/Inter-Regular.ttf"))
        // A percent-encoded parent segment is refused, so "%2e%2e" cannot climb out of the asset
        // folder.
        assertFalse(ExamPrepHostPolicy.allowedAsset("/assets/fennevan_h5/exam_prep/%2e%2e/secret"))
        // Assets are scoped per host: the study-set policy refuses the exam-prep page.
        assertFalse(StudySetHostPolicy.allowedAsset("/assets/fennevan_h5/exam_prep/page/exam-prep.html"))
    }

    @Test
    fun studySetMessagesAreAnsweredOnlyWhenTheyCarryAnId() {
        // A message with an id but an unknown method gets a reply: Reject carrying that id and
        // "unsupported".
        assertEquals(StudySetHostPolicy.Parsed.Reject("r1", "unsupported"),
            StudySetHostPolicy.parse("""{"v":1,"id":"r1","method":"files.wipe"}"""))
        // Without an id, or with a version other than 1, there is nothing to answer, so the result
        // is Ignore.
        assertEquals(StudySetHostPolicy.Parsed.Ignore, StudySetHostPolicy.parse("""{"v":1,"method":"nav.open"}"""))
        assertEquals(StudySetHostPolicy.Parsed.Ignore, StudySetHostPolicy.parse("""{"v":2,"id":"r1","method":"nav.open"}"""))
        // A 70,000-character name makes the known method's params invalid rather than unsupported.
        val big = "x".repeat(70_000)
        assertEquals(StudySetHostPolicy.Parsed.Reject("r2", "invalid_params"),
            StudySetHostPolicy.parse("""{"v":1,"id":"r2","method":"file.download","params":{"name":"$big"}}"""))
    }

    @Test
    fun printLoadsOnlyItsDocumentFontsAndAllowedImages() {
        assertTrue(StudySetPrintPolicy.localDocument("GET", true, StudySetPrintPolicy.DOCUMENT_URL))
        // Any query turns the print document URL into a non-local one.
        assertFalse(StudySetPrintPolicy.localDocument("GET", true, StudySetPrintPolicy.DOCUMENT_URL + "?x"))
        assertEquals("fennevan_h5/Shared/fonts/Inter-SemiBold.ttf",
            StudySetPrintPolicy.fontAsset("https://appassets.androidplatform.net/assets/fennevan_h5/Shared/fonts/Inter-SemiBold.ttf"))
        // A font URL with a query maps to no asset.
        assertNull(StudySetPrintPolicy.fontAsset("https://appassets.androidplatform.net/assets/fennevan_h5/Shared/fonts/Inter-Regular.ttf?v=2"))
        assertTrue(StudySetPrintPolicy.remoteImage("https://cdn.studyhost.example/a.png"))
        // Only the cdn host passes, and only over https.
        assertFalse(StudySetPrintPolicy.remoteImage("https://studyhost.example/a.png"))
        assertFalse(StudySetPrintPolicy.remoteImage("http://storage.googleapis.com/a.png"))
    }
}
