package com.jalvofen.panda.ui.multiphoto

import android.graphics.Bitmap
import com.jalvofen.panda.app.App
import com.jalvofen.panda.standin.backend.StandInBackend
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * Multi-photo questions: a second photo is compressed and put to the stand-in's presigned URL;
 * a fuzzy question edited to nothing is refused with the OCR-fail prompt.
 */
@RunWith(RobolectricTestRunner::class)
class MultiPhotoUploadTest {
    companion object {
        lateinit var backend: StandInBackend

        @BeforeClass
        @JvmStatic
        fun startBackend() {
            backend = StandInBackend.start().useForApp()
        }
    }

    private fun photo(name: String) = File(RuntimeEnvironment.getApplication().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(900, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, it) }
    }

    @Test
    fun secondPhotoIsUploadedToThePresignedUrl() = runBlocking {
        val vm = MultiPhotoViewModel()
        vm.initArgs(photo("first.jpg").path, null, fromScan = true, isMultipleMode = null)
        vm.addPhoto(photo("second.jpg").path)
        assertEquals(2, vm.photoList.size)

        val urls = vm.uploadExtraPhotos(listOf(vm.photoList[1].getDisplayPath()))
        assertEquals(1, urls.size)
        val key = urls[0].substringAfterLast("/upload/")
        assertTrue("stored under its key", backend.state.uploads[key]!!.second.isNotEmpty())
    }

    @Test
    fun emptyFuzzyEditIsRefused() = runBlocking {
        val vm = MultiPhotoViewModel()
        val event = async(Dispatchers.Unconfined, start = CoroutineStart.UNDISPATCHED) { vm.uiEvent.first() }
        vm.retryWithFuzzyQuestion(App.solveVMV3, "   ")
        assertEquals(MultiPhotoViewModel.UiEvent.ShowOcrFailDialog, withTimeout(5_000) { event.await() })
    }
}
