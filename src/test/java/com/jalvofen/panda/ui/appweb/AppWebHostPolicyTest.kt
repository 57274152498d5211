package com.jalvofen.panda.ui.appweb

import com.jalvofen.panda.ui.appweb.AppWebNavigation.Decision
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Which URLs the web container keeps, opens outside or blocks, and how it reads page messages. */
class AppWebHostPolicyTest {

    @Test
    fun navigationStaysOnTheTrustedSiteOnly() {
        assertEquals(Decision.Allow, AppWebNavigation.forNavigation("https://dev.webapp.example/home/ai-humanizer?x=1", true))
        assertEquals(Decision.OpenExternal("https://webapp.example.evil.test/"),
            AppWebNavigation.forNavigation("https://webapp.example.evil.test/", true))
        assertEquals(Decision.Block, AppWebNavigation.forNavigation("javascript:alert(1)", true))
        assertEquals(Decision.Block, AppWebNavigation.forNavigation("data:text/html,hi", true))
        assertEquals(Decision.Allow, AppWebNavigation.forNavigation("data:text/html,hi", false))
        assertEquals(Decision.OpenInApp("https://webapp.example/event?a=1&app_container=android_app"),
            AppWebNavigation.forNewWindow("https://webapp.example/event?a=1&app_container=web"))
    }

    @Test
    fun originsAndPaymentResumeUrls() {
        assertTrue(AppWebUrls.isSameOrigin("https://webapp.example:443/x", "https://webapp.example"))
        assertFalse(AppWebUrls.isSameOrigin("http://webapp.example/x", "https://webapp.example"))
        val resumed = AppWebUrls.paymentResumeUrl("https://webapp.example/home/ai-detector/?from=paywall#top", "https://webapp.example", true)
        assertEquals("https://webapp.example/home/ai-detector/?from=resumed#top", resumed)
        assertEquals("https://webapp.example/home/ai-detector/#top", AppWebUrls.restorableUrl(resumed!!, "https://webapp.example"))
        assertEquals(null, AppWebUrls.paymentResumeUrl("https://webapp.example/mini-games/home", "https://webapp.example", true))
    }

    @Test
    fun malformedBridgeMessagesAreRejected() {
        assertEquals(AppWebBridge.Message.Invalid, AppWebBridge.parse("{not json"))
        assertEquals(AppWebBridge.Message.Invalid, AppWebBridge.parse("""{"channel":"pocHybridCall","body":{"id":"1","method":"close"}}"""))
        assertEquals(AppWebBridge.Message.Invalid, AppWebBridge.parse("""{"channel":"pocHybridCall","documentNonce":"xyz","body":{"method":"close"}}"""))
        val unknown = AppWebBridge.parseRequest("""{"channel":"pocHybridCall","body":{"requestId":"r1","method":"rmrf"}}""")
        assertEquals(AppWebBridge.Request("r1", AppWebBridge.Message.Unsupported("rmrf"), "rmrf", null), unknown)
        assertEquals(AppWebBridge.Message.Close, AppWebBridge.parse("""{"channel":"pocHybridCall","body":{"method":"close"}}"""))
    }
}
