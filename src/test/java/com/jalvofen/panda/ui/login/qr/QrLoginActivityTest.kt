package com.jalvofen.panda.ui.login.qr

import android.content.Intent
import android.widget.TextView
import androidx.camera.core.ImageProxy
import com.google.firebase.auth.FirebaseAuth
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jalvofen.panda.R
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.user.manager.UserManager
import com.jalvofen.panda.waitFor
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job 42: a web page's login QR code, seen by the camera, signs this phone in to the web account. */
@RunWith(RobolectricTestRunner::class)
class QrLoginActivityTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun backend() {
            StandInBackend.shared()
        }
    }

    /** A camera frame (its luminance plane) showing [text] as a QR code. */
    private fun frame(text: String): ImageProxy {
        val size = 240
        val bits = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val luma = ByteArray(size * size) { if (bits[it % size, it / size]) 0 else -1 }
        val loader = javaClass.classLoader
        val plane = Proxy.newProxyInstance(loader, arrayOf(ImageProxy.PlaneProxy::class.java)) { _, method, _ ->
            when (method.name) { "getBuffer" -> ByteBuffer.wrap(luma); "getRowStride" -> size; "getPixelStride" -> 1; else -> null }
        } as ImageProxy.PlaneProxy
        return Proxy.newProxyInstance(loader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
            when (method.name) { "getPlanes" -> arrayOf(plane); "getWidth", "getHeight" -> size; else -> null }
        } as ImageProxy
    }

    /** The screen as the QR login deep link opens it. */
    private fun open(link: String) = Robolectric.buildActivity(QrLoginActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), QrLoginActivity::class.java).putExtra(QrLoginActivity.EXTRA_LINK, link)).setup().get()

    @Test
    fun scannedCodeSignsInThroughTheServer() {
        val backend = StandInBackend.shared()
        val id = backend.newQrCode(webEmail = "web.user@example.com")
        val link = "https://login-link.example/scan-to-login?qrcode_id=$id"
        val scan = Robolectric.buildActivity(QrLoginActivity::class.java).setup().get()
        scan.analyzeFrame(frame(link))
        waitFor { scan.mViewModel.state.value.stage == QrLoginStage.SUCCESS }
        assertEquals(scan.getString(R.string.qr_login_success_phone), scan.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(backend.state.qrCodes.getValue(id).used)
        assertTrue(UserManager.isRealLoggedIn())
        assertEquals("web_web_user", UserManager.userInfoData!!.userID)
        assertEquals("web_web_user", FirebaseAuth.getInstance().currentUser!!.uid)

        // The same code, reaching the screen again by its deep link, is refused as used.
        val second = open(link)
        waitFor { second.mViewModel.state.value.stage == QrLoginStage.ERROR }
        assertEquals(QrLoginError.EXPIRED, second.mViewModel.state.value.error)

        // A code on a web page where nobody is signed in: this phone signs the web page in.
        val toWeb = backend.newQrCode(webEmail = null)
        val third = open("https://login-link.example/scan-to-login?qrcode_id=$toWeb")
        waitFor { third.mViewModel.state.value.stage == QrLoginStage.SUCCESS }
        assertEquals(third.getString(R.string.qr_login_success_web), third.findViewById<TextView>(R.id.tvStatus).text.toString())
        assertTrue(backend.state.qrCodes.getValue(toWeb).used)

        // Firebase on another account than the app's user: no request is made for that session.
        FirebaseAuth.getInstance().signInWithCustomToken("someone_else")
        val stale = backend.newQrCode(webEmail = "web.user@example.com")
        val fourth = open("https://login-link.example/scan-to-login?qrcode_id=$stale")
        waitFor { fourth.mViewModel.state.value.stage == QrLoginStage.ERROR }
        assertEquals(QrLoginError.SESSION, fourth.mViewModel.state.value.error)
        assertFalse(backend.state.qrCodes.getValue(stale).used)
    }
}
