/*
 * Starts three loopback HTTP servers before the tests and points the app at them through system
 * properties; the app itself then starts as Android would start it. Every server logs each call
 * into calls and answers with the same success JSON. The properties are set in @BeforeClass,
 * before Robolectric creates the application for any test. The first test checks the resolved URLs
 * and which server each API service hits. The second follows UserManager through the anonymous
 * startup sign-in, a real sign-in and sign-out.
 */
package com.jalvofen.panda.core

import com.jalvofen.panda.app.network.apiService
import com.jalvofen.panda.app.network.purchaseInfoApiService
import com.jalvofen.panda.app.util.AppUrlConfig
import com.jalvofen.panda.data.model.bean.PurchaseInfoRequest
import com.jalvofen.panda.user.manager.UserEvent
import com.jalvofen.panda.user.manager.UserManager
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app as Android starts it (App and its startup), against local servers that the URL
 * setting points the app's three servers at; they answer every call with success.
 */
@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    companion object {
        /** "server METHOD path body" of each call the servers got. */
        val calls = CopyOnWriteArrayList<String>()
        /**
         * Maps each server's name to its origin, without a trailing slash.
         */
        private val url = HashMap<String, String>()

        /** One server per origin (the app tells its servers apart by origin), each answering success. */
        private fun serve(name: String): String {
            // Port 0 lets the system pick a free port, and the 0 backlog takes the system default.
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
            // Handlers run on server threads while tests read calls, which is why calls is a
            // CopyOnWriteArrayList. The request body is read in full so that it can be logged.
            server.createContext("/") { exchange ->
                calls += "$name ${exchange.requestMethod} ${exchange.requestURI.path} ${exchange.requestBody.readBytes().decodeToString()}"
                val body = """{"statusCode":200,"message":"","data":null}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                // The exact body length is sent as Content-Length before the body is written.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            server.start()
            return "http://127.0.0.1:${server.address.port}".also { url[name] = it }
        }

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Only the api URL gets a trailing slash here, yet the test below also expects the
            // flashcards setting to end in one.
            System.setProperty("panda.api.url", serve("api") + "/")
            System.setProperty("panda.purchase.url", serve("purchase"))
            System.setProperty("panda.flashcards.url", serve("flashcards"))
        }
    }

    @Test
    fun theSettingPointsTheThreeServersAtThisMachine() = runBlocking {
        assertEquals(url["api"], AppUrlConfig.BASE_API_URL)
        assertEquals(url["purchase"], AppUrlConfig.PURCHASE_INFO_API_URL)
        assertEquals(url["flashcards"] + "/", AppUrlConfig.FLASHCARDS_API_URL)
        // The statusCode of 200 comes from the fixed body every server returns.
        assertEquals(200, apiService.feedback(mapOf("content" to "hi")).statusCode)
        purchaseInfoApiService.purchaseInfo(PurchaseInfoRequest("u1", "h1", ""))
        assertTrue(calls.any { it.startsWith("api POST /solveNowServer/user/feedback/v1.0") && "hi" in it })
        // The purchase request's body must hold the deviceId given as the first
        // PurchaseInfoRequest argument.
        assertTrue(calls.any { it.startsWith("purchase POST /solveNowServer/purch/purchaseInfo/v2.0") && "\"deviceId\":\"u1\"" in it })
    }

    @Test
    fun startupSignsInAnonymouslyAndARealSignInKeepsTheAnonymousId() {
        // LoginTask ran in App.onCreate.
        val anonymous = UserManager.userInfoData!!
        assertTrue(anonymous.isAnonymous)
        // The anonymous user id must be 28 characters long.
        assertEquals(28, anonymous.userID.length)
        assertTrue(UserManager.isLoggedIn())
        assertFalse(UserManager.isRealLoggedIn())

        val events = mutableListOf<UserEvent>()
        // On Dispatchers.Unconfined, the collector starts collecting at once, so no event from the
        // sign-in below is missed. It is cancelled after sign-out.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch { UserManager.userEventFlow.toList(events) }
        var synced: Boolean? = null
        UserManager.handleSignInEvent(
            mapOf("userID" to "google-uid", "isAnonymous" to false, "isSigned" to 1, "loginType" to "google", "email" to "a@b.c")
        ) { synced = it }
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        // The looper is idled and the test polls up to 50 times at 100 ms, about 5 s, for the sync
        // callback.
        for (i in 0 until 50) if (synced == null) { Thread.sleep(100); org.robolectric.shadows.ShadowLooper.idleMainLooper() }

        // After the real sign-in, anonymousUserId still holds the id from startup.
        assertEquals(anonymous.userID, UserManager.anonymousUserId)
        assertTrue(UserManager.isRealLoggedIn)
        assertEquals("a@b.c", UserManager.getUserInfo()?.email)
        assertEquals(true, synced)
        // The sync reached the api server with a body containing "google-uid".
        assertTrue(calls.any { it.startsWith("api ") && "google-uid" in it })
        assertTrue(events.first() is UserEvent.LoginSuccess)
        assertTrue(events.any { it is UserEvent.LoginSyncSuccess })

        UserManager.handleSignOut()
        collector.cancel()
        assertNull(UserManager.getUserInfo())
        assertFalse(UserManager.isLoggedIn())
        assertTrue(UserManager.isAnonymous())
        // Sign-out clears the user, and the last event collected is LogoutSuccess.
        assertTrue(events.last() is UserEvent.LogoutSuccess)
    }
}
