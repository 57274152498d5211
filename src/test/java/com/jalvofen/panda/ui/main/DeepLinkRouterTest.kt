package com.jalvofen.panda.ui.main

import com.jalvofen.panda.ui.main.DeepLinkRouter.Target
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DeepLinkRouterTest {

    @Test
    fun pagesOfCustomSchemesAndAppLinks() {
        assertEquals(Target.Scan, DeepLinkRouter.route("exampleapp://open?page=scan"))
        assertEquals(Target.Shop, DeepLinkRouter.route("EXAMPLE://x?page=SHOP"))
        assertEquals(Target.Referral, DeepLinkRouter.route("https://link.example/r?page=referral"))
        // unknown or blank page falls back to home
        assertEquals(Target.Home, DeepLinkRouter.route("exampleapp://open?page=%20"))
        assertEquals(Target.QrLogin, DeepLinkRouter.route("https://login-link.example/scan-to-login?qrcode_id=abc"))
    }

    @Test
    fun nestedLinkIsFollowedOneLevelOnly() {
        // adjust wraps the real link, percent-encoded
        assertEquals(Target.Shop, DeepLinkRouter.route("https://link.example/a?adj_deep_link=exampleapp%3A%2F%2Fx%3Fpage%3Dshop&page=scan"))
        // an https link is not accepted as the nested one, so the outer page wins
        assertEquals(Target.Scan, DeepLinkRouter.route("exampleapp://x?deep_link=https%3A%2F%2Flink.example%2F%3Fpage%3Dshop&page=scan"))
        // a QR login link counts only at the top
        assertEquals(Target.Home, DeepLinkRouter.route("exampleapp://x?deep_link=https%3A%2F%2Flogin-link.example%2Fscan-to-login%3Fqrcode_id%3Da"))
    }

    @Test
    fun foreignOrBrokenLinksAreRefused() {
        assertNull(DeepLinkRouter.route("https://evil.example/?page=shop"))
        assertNull(DeepLinkRouter.route("http://link.example/?page=shop"))
        assertNull(DeepLinkRouter.route("exampleapp://bad uri"))
        assertNull(DeepLinkRouter.route(""))
        assertFalse(DeepLinkRouter.isAppLink("ftp://link.example"))
        assertTrue(DeepLinkRouter.isAppLink("https://LINK.example/p"))
        // before onboarding only QR login may open
        assertFalse(DeepLinkRouter.canNavigate(Target.Shop, onboardingCompleted = false))
        assertTrue(DeepLinkRouter.canNavigate(Target.QrLogin, onboardingCompleted = false))
    }
}
