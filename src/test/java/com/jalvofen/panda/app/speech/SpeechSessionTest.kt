/*
 * Exercises the SpeechRecognitionManager singleton through configure, setListener,
 * startRecognition, stopRecognition and release. Every start or stop result is appended to results
 * as an (ok, message) pair in call order, and errors and audio levels reach the lists through the
 * listener. The microphone is a ShadowAudioRecord source installed per test. @After releases the
 * manager and clears the source, so the next test starts unconfigured and with no source. The
 * application is plain android.app.Application, so the app's own Application class is not used.
 */
package com.jalvofen.panda.app.speech

import android.media.AudioRecord
import com.jalvofen.panda.standin.backend.StandInBackend
import com.jalvofen.panda.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

/**
 * The speech session against the stand-in backend and a microphone fed by Robolectric's
 * AudioRecord shadow (a 440 Hz tone); the speech service itself cannot be reached from here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpeechSessionTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInBackend.start().useForApp()
        }
    }

    /**
     * JUnit makes a new test instance for each test, so these lists start empty every time.
     */
    private val results = mutableListOf<Pair<Boolean, String?>>()
    private val errors = mutableListOf<SpeechRecognitionError>()
    private val levels = mutableListOf<Int>()
    /**
     * Recognized text is ignored. Only errors and audio levels are collected.
     */
    private val listener = object : SimpleSpeechRecognitionListener() {
        override fun onRecognized(result: SpeechRecognitionResult) = Unit
        override fun onError(error: SpeechRecognitionError) { errors += error }
        override fun onAudioLevel(level: Int) { levels += level }
    }
    private val record: (Boolean, String?) -> Unit = { ok, message -> results += ok to message }

    /** A microphone that answers each read after 10 ms, leaving the buffer as it was (silence). */
    private fun useSilentMic() = ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
        // Reporting sizeInBytes claims a full read without writing anything, and the sleep paces
        // reads at about one per 10 ms.
        override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
            Thread.sleep(10)
            return sizeInBytes
        }
    })

    @After
    fun release() {
        // The manager is released before the source is cleared, so nothing is still reading from
        // the source when it goes away.
        SpeechRecognitionManager.release()
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun startsAreRefusedWithoutATokenOrAnOutputAndTheTokenRequestNeedsTheKey() {
        // This start comes before any configure, so it is refused with "Speech SDK not
        // configured".
        SpeechRecognitionManager.startRecognition(null, true, record)
        SpeechRecognitionManager.configure("token", "region", record)
        // Once configured, a start with no file and false as its second argument is refused with
        // "Audio output required". The expected results are therefore false, then true, then
        // false, in that order.
        SpeechRecognitionManager.startRecognition(null, false, record)
        assertEquals(listOf(false to "Speech SDK not configured", true to null, false to "Audio output required"), results)

        // No API key is configured here, so the backend refuses the token and nothing is cached.
        SpeechRecognitionManager.release()
        SpeechRecognitionManager.setListener(listener)
        results.clear()
        // The token request runs asynchronously and its result arrives through record, hence the
        // wait.
        SpeechRecognitionManager.configureWithAutoToken(record)
        waitFor { results.isNotEmpty() }
        assertFalse(results[0].first)
        // The failure message includes the backend's 401 status.
        assertTrue(results[0].second!!.contains("401"))
        assertFalse(SpeechRecognitionManager.isConfigured())
    }

    @Test
    fun aFailedSdkStartFallsBackToRecordingTheFile() {
        // Writes a 440 Hz sine of amplitude 8000 as 16-bit little-endian samples. t counts samples
        // across reads, and t / 16000 treats each sample as 1/16000 s, so the wave stays
        // continuous from one read to the next. The return value rounds down to whole samples, for
        // example 3201 bytes becomes 1600 samples, or 3200 bytes.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var t = 0
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(10)
                val samples = ByteBuffer.wrap(audioData, offsetInBytes, sizeInBytes).order(ByteOrder.LITTLE_ENDIAN)
                repeat(sizeInBytes / 2) { samples.putShort((8000 * sin(2 * Math.PI * 440 * t++ / 16000)).toInt().toShort()) }
                return sizeInBytes / 2 * 2
            }
        })
        // A file given to the start, into which the fallback recording goes.
        val file = File.createTempFile("voice", ".wav")
        SpeechRecognitionManager.setListener(listener)
        // An empty token, as when remote config holds no speech settings: the SDK cannot start.
        SpeechRecognitionManager.configure("", "", {  _, _ -> })
        SpeechRecognitionManager.startRecognition(file, true, record)
        // The test waits for the start result and for more than three level readings, so the last
        // reading comes from a running recording.
        waitFor { results.isNotEmpty() && levels.size > 3 }
        assertEquals(true to null, results[0])
        assertEquals("sdk_start_failed", errors.single().errorCode)
        // The tone's level on the manager's own scale must fall in 40..70.
        assertTrue(levels.last() in 40..70)

        SpeechRecognitionManager.startRecognition(file, true, record)
        // A second start during the session is refused, and that refusal is results[1].
        assertEquals(false to "Already recognizing or transitioning", results[1])
        SpeechRecognitionManager.stopRecognition(record)
        // The stop reports asynchronously as the third result.
        waitFor { results.size == 3 }
        assertEquals(true to null, results[2])
        assertFalse(SpeechRecognitionManager.isRecognizing())

        val wav = ByteBuffer.wrap(file.readBytes()).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals("RIFF", String(file.readBytes(), 0, 4))
        // In the 44-byte PCM WAV header, the int at offset 40 is the data size, so it must equal
        // the file length minus 44.
        assertEquals(file.length() - 44, wav.getInt(40).toLong())
        // 3200 bytes are 1600 16-bit samples, which is 0.1 s at the 16 kHz the source assumes. The
        // data must exceed three such blocks.
        assertTrue(file.length() > 44 + 3 * 3200)
    }

    @Test
    fun anUnreachableServiceEndsTheSessionWithAConnectionFailure() {
        useSilentMic()
        SpeechRecognitionManager.setListener(listener)
        SpeechRecognitionManager.configure("token", "local", { _, _ -> })
        SpeechRecognitionManager.startRecognition(null, true, record)
        waitFor(40) { errors.isNotEmpty() }
        // single() shows the start itself reported success once, before the connection failure
        // came through the listener.
        assertEquals(true to null, results.single())
        assertEquals(SpeechRecognitionErrorType.CONNECTION_FAILURE, errors.single().errorType)
        assertFalse(SpeechRecognitionManager.isRecognizing())
        // Without a fallback file nothing is left running, so a stop reports success at once.
        SpeechRecognitionManager.stopRecognition(record)
        assertEquals(true to null, results.last())
    }

    @Test
    fun aCanceledSessionWithoutAFileStopsTheMicrophone() {
        useSilentMic()
        SpeechRecognitionManager.setListener(listener)
        SpeechRecognitionManager.configure("token", "local", { _, _ -> })
        SpeechRecognitionManager.startRecognition(null, true, record)
        waitFor { SpeechRecognitionManager.audioRecord != null }
        // Captured while it is set, so its state can be checked after the session ends.
        val mic = SpeechRecognitionManager.audioRecord!!
        waitFor(40) { errors.isNotEmpty() }
        // Stopping is polled because it happens after the error is delivered.
        waitFor { mic.recordingState == AudioRecord.RECORDSTATE_STOPPED }
    }

    @Test
    fun aStopAndANewStartCloseTheOldSdkStream() {
        useSilentMic()
        val file = File.createTempFile("voice", ".wav")
        SpeechRecognitionManager.setListener(listener)
        SpeechRecognitionManager.configure("token", "local", { _, _ -> })
        SpeechRecognitionManager.startRecognition(file, true, record)
        waitFor(20) { results.isNotEmpty() }
        // The stream from the first session is kept so the test can check that it is closed once
        // the second session starts.
        val oldStream = SpeechRecognitionManager.audioInputStream!!
        SpeechRecognitionManager.stopRecognition(record)
        waitFor { results.size == 2 }
        SpeechRecognitionManager.startRecognition(file, true, record)
        waitFor(20) { results.size == 3 }
        assertEquals(listOf(true to null, true to null, true to null), results)
        // Writing to a closed stream throws, so the test polls until a write fails.
        waitFor { runCatching { oldStream.write(ByteArray(2)) }.isFailure }
    }
}
