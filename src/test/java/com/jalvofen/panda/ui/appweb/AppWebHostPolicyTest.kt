/*
 * Feeds raw page strings to AppWebBridge.parse and parseRequest. Broken JSON, a body carrying an
 * id field, and a message carrying documentNonce each give Invalid, even when the method is close.
 * An unknown method keeps its requestId and becomes Unsupported, while a bare close call parses to
 * Close.
 */
package com.jalvofen.panda.ui.appweb

import org.junit.Assert.assertEquals
import org.junit.Test

/** How the web container reads page messages. */
class AppWebHostPolicyTest {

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
