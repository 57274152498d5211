package com.jalvofen.panda.app.manager

import com.google.gson.Gson
import com.jalvofen.panda.app.service.SpCheckoutPushHandler
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.data.model.bean.JPushMessageBean
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.ui.vip.SpPlanId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Web (SP) checkout (job 49): the plans on offer, and a paid-checkout push that the server does not confirm. */
@RunWith(RobolectricTestRunner::class)
class SpCheckoutTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun productsAreListedAndAnUnconfirmedCheckoutGrantsNothing() = runBlocking {
        assertTrue(SpPaymentManager.refreshProducts("test"))
        assertEquals(listOf(SpPlanId.MONTHLY, SpPlanId.QUARTERLY, SpPlanId.ANNUAL), SpPaymentManager.products.map { it.planId })
        assertEquals(59.99, SpPaymentManager.products.last().amount, 0.0)

        val push = Gson().fromJson(
            """{"title":"","content":"","extras":{"messageType":13,"sessionId":"cs_1","subscriptionId":"sub_1"}}""",
            JPushMessageBean::class.java
        )
        SpCheckoutPushHandler.handle(push)
        assertFalse(SpPaymentManager.verifySession("cs_1", "test"))
        assertFalse(CacheUtil.isPlusUser())
    }
}
