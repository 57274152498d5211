/*
 * Runs a purchase-verify call through BaseViewModel's request extension and checks that it fails.
 * The error callback must get code 402 and the server's message, and the success callback must
 * never fire.
 */
package com.jalvofen.panda.app.network

import android.os.Looper
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.panda.standin.backend.StandInBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A failing API envelope reaches the caller as an AppException carrying the server's code and message. */
@RunWith(RobolectricTestRunner::class)
class ApiErrorEnvelopeTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    @Test
    fun unverifiedPurchaseEnvelopeBecomesAppException() {
        var failure: AppException? = null
        var succeeded = false
        // An empty anonymous subclass is enough to give request a view model to run in. The two
        // lambdas only record which callback fired.
        object : BaseViewModel() {}.request(
            { apiService.purchVerify(mapOf("deviceId" to "envelope-user", "purchaseToken" to "token-1")) },
            success = { succeeded = true },
            error = { failure = it }
        )
        val deadline = System.currentTimeMillis() + 20_000
        // The callbacks can arrive after request returns, so the test polls. Idling the
        // Robolectric main looper runs any work posted to it, and the short sleep gives background
        // work time. If neither callback fires within 20 seconds, the loop ends and the asserts
        // below fail with failure still null.
        while (failure == null && !succeeded && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertFalse(succeeded)
        assertEquals(402, failure?.errCode)
        assertEquals("purchase could not be verified", failure?.message)
    }
}
