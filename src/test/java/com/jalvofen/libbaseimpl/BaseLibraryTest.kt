/*
 * Robolectric tests of BaseViewModel's request and requestNoCheck helpers and of clickNoRepeat.
 * Each helper call adds what it hands back to the successes or errors list, then idles the main
 * looper so work queued there runs before the asserts. The click test moves the looper clock to
 * cross the throttle window.
 */
package com.jalvofen.libbaseimpl

import android.os.Looper
import android.view.View
import com.jalvofen.libbase.ext.view.clickNoRepeat
import com.jalvofen.libbase.network.AppException
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.libbaseimpl.ext.request
import com.jalvofen.libbaseimpl.ext.requestNoCheck
import com.jalvofen.libbaseimpl.network.response.ApiResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseLibraryTest {
    private val viewModel = BaseViewModel()
    private val successes = mutableListOf<Any?>()
    private val errors = mutableListOf<AppException>()

    private fun request(response: () -> ApiResponse<Int?>) {
        viewModel.request({ response() }, { successes += it }, { errors += it })
        // Idling runs whatever the request queued on the main looper, so both lists are filled
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun requestNoCheck(response: () -> ApiResponse<Int?>) {
        viewModel.requestNoCheck({ response() }, { successes += it }, { errors += it })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun requestHandsDataOfSuccessfulResponseToSuccess() {
        request { ApiResponse(200, "", 7) }
        assertEquals(listOf(7), successes)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun requestTurnsFailingCodeIntoError() {
        request { ApiResponse(500, "server busy", null) }
        assertTrue(successes.isEmpty())
        assertEquals(500, errors.single().errCode)
        assertEquals("server busy", errors.single().message)
    }

    @Test
    fun requestTurnsThrownErrorIntoError() {
        // A thrown exception becomes an AppException with the exception's message and the
        // exception itself as cause.
        request { throw IOException("offline") }
        assertTrue(successes.isEmpty())
        assertEquals("offline", errors.single().message)
        assertTrue(errors.single().cause is IOException)
    }

    @Test
    fun requestNoCheckPassesFailingResponseToSuccessAndOnlyThrownErrorsToError() {
        requestNoCheck { ApiResponse(204, "empty", null) }
        // requestNoCheck hands the whole ApiResponse to success, not its data, so the test casts
        // it to read statusCode.
        assertEquals(204, (successes.single() as ApiResponse<*>).statusCode)
        assertTrue(errors.isEmpty())

        requestNoCheck { throw IOException("offline") }
        // There is still one success, from the first call: the thrown IOException went only to
        // errors.
        assertEquals(1, successes.size)
        assertEquals("offline", errors.single().message)
    }

    @Test
    fun clickNoRepeatIgnoresClicksWithinIntervalPerView() {
        val looper = shadowOf(Looper.getMainLooper())
        val view = View(RuntimeEnvironment.getApplication())
        val other = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        var otherClicks = 0
        view.clickNoRepeat(1000) { clicks++ }
        other.clickNoRepeat { otherClicks++ }

        view.performClick()
        view.performClick()
        other.performClick()
        // At 999 ms, view is still inside its 1000 ms window, so this click is dropped. other has
        // its own window, so its single click counted.
        looper.idleFor(Duration.ofMillis(999))
        view.performClick()
        assertEquals(1, clicks)
        assertEquals(1, otherClicks)

        // One more millisecond makes 1000 ms since the first accepted click, so the next click on
        // view counts again.
        looper.idleFor(Duration.ofMillis(1))
        view.performClick()
        assertEquals(2, clicks)
    }
}
