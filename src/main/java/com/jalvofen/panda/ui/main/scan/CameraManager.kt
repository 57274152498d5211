/*
 * Wraps CameraX for the scan screen: it binds a back-camera preview, a maximum-quality still
 * capture and a frame analyzer to the given lifecycle, then exposes torch, zoom and photo capture.
 * Start-up runs initCameraAsync, then previewView.post, then initCamera, which waits for
 * ProcessCameraProvider on the main executor and binds the use cases in bindCameraUseCases.
 * cameraControl, cameraInfo and imageCapture stay null until a bind succeeds, so capture, zoom and
 * torch calls made before then fail or do nothing. The analyzer only measures the time to the
 * first frame and then removes itself.
 */
package com.jalvofen.panda.ui.main.scan

import android.content.Context
import android.util.Rational
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.core.UseCaseGroup
import androidx.camera.core.ViewPort
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import com.jalvofen.libbase.util.LogUtils
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

class CameraManager(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    private val previewView: PreviewView
) : LifecycleObserver {

    /**
     * Set only after a successful bind; null means no capture use case is ready.
     */
    var imageCapture: ImageCapture? = null
        private set
    var cameraControl: CameraControl? = null
        private set
    var cameraInfo: CameraInfo? = null
        private set
    private val mainExecutor: Executor = ContextCompat.getMainExecutor(context)
    /**
     * Written by initCameraAsync and read in onFrameAnalyzed to measure the first-frame delay.
     */
    private var startTimeMillis = 0L
    var imageAnalysis: ImageAnalysis? = null

    // 相机缩放倍数
    private var zoomRatio = 1.0f


    // 首帧标志
    private var firstFrameReceived = AtomicBoolean(false)

    fun initCameraAsync(){
        startTimeMillis = System.currentTimeMillis() // ✅ 记录触发时间
        // Reset so each start logs its own delay; for example, a start at 1000 ms and a first
        // frame at 1350 ms logs 350ms.
        firstFrameReceived.set(false)
        // Deferred until the view has been through layout, because the ViewPort is built from
        // measuredWidth, measuredHeight and the display rotation.
        previewView.post {
            initCamera(this)
        }
    }

    /** 设置相机缩放倍数 */
    fun setZoomRatio(ratio: Float) {
        // When nothing is bound this returns without storing the ratio, so getCurrentZoomRatio
        // keeps the last applied value; the ratio is not clamped to the min/max range.
        cameraControl?.setZoomRatio(ratio) ?: return
        zoomRatio = ratio
    }

    /** 获取当前相机缩放倍数 */
    fun getCurrentZoomRatio(): Float = zoomRatio

    fun startCamera() {
       initCameraAsync()
    }

    fun takePhoto(
        outputFile: File,
        onImageSaved: (savedUri: String) -> Unit,
        onError: (exception: Exception) -> Unit
    ) {
        // Reports through onError instead of throwing when no capture use case is bound.
        val imageCapture = imageCapture ?: run {
            onError(Exception("相机未初始化"))
            return
        }

        // 创建输出选项对象
        val outputOptions = ImageCapture.OutputFileOptions.Builder(outputFile).build()

        // 拍照并保存
        imageCapture.takePicture(outputOptions, mainExecutor, object : ImageCapture.OnImageSavedCallback {

            override fun onError(exception: ImageCaptureException) {
                LogUtils.debugInfo("CameraManager", "拍照失败: ${exception.message}")
                onError(exception)
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // Passes the absolute file path, not a content Uri, to onImageSaved.
                onImageSaved(outputFile.absolutePath)
            }
        })
    }

    /**
     * 切换闪光灯。
     *
     * 检查相机控制器是否存在，若不存在则返回false。
     * 通过检查闪光灯当前状态来决定下一步操作，如果闪光灯打开，则关闭它；反之，如果闪光灯关闭，则打开它。
     * 此操作通过更新相机控制器的闪光灯状态来实现。
     *
     * @return 返回布尔值，表示切换后闪光灯的状态。true为打开，false为关闭。
     */
    fun toggleFlashlight(): Boolean {
        // 检查相机控制器是否存在
        if (cameraControl == null) return false

        // 检查当前闪光灯状态
        val isFlashOn = cameraInfo?.torchState?.value == TorchState.ON

        // 根据当前闪光灯状态设置新的状态
        val newState = !isFlashOn

        // 更新相机控制器的闪光灯状态
        cameraControl!!.enableTorch(newState)

        // Returns the requested state; enableTorch completes asynchronously, so torchState may
        // still show the old value right after this call.
        return newState
    }

    /**
     * Both bounds fall back to 1.0 before binding or before zoomState has a value.
     */
    fun getMaxZoomRatio(): Float = cameraInfo?.zoomState?.value?.maxZoomRatio ?: 1.0f

    fun getMinZoomRatio(): Float = cameraInfo?.zoomState?.value?.minZoomRatio ?: 1.0f

    fun  isInitialized(): Boolean{
        return cameraControl != null && cameraInfo != null  && imageCapture != null
    }

    fun getFlashlight(): Boolean {
        if (cameraControl == null) return false
        return cameraInfo?.torchState?.value == TorchState.ON
    }

    companion object {
        private fun  initCamera(cameraManager: CameraManager) {
            // Each call requests the provider and adds a new listener, so repeated starts each
            // rebind.
            val cameraProviderFuture = ProcessCameraProvider.getInstance(cameraManager.context)
            LogUtils.debugInfo("CameraManager", "initCameraV1调用，id:" + cameraProviderFuture.hashCode())
            cameraProviderFuture.addListener({
                bindCameraUseCases(cameraProviderFuture, cameraManager)
            }, cameraManager.mainExecutor)
        }

        private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>, cameraManager: CameraManager) {
            try {
                LogUtils.debugInfo("CameraManager", "initCameraV1 addListener 调用")
                // get() does not block here because the listener runs only once the future has
                // completed; a failed future throws and is caught below.
                val cameraProvider = cameraProviderFuture.get()

                // 相机选择器
                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                    .build()

                // 创建ViewPort
                val viewPort = ViewPort.Builder(
                    Rational(cameraManager.previewView.measuredWidth, cameraManager.previewView.measuredHeight),
                    cameraManager.previewView.display.rotation
                ).build()

                // 预览用例
                val preview = Preview.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    .setTargetRotation(cameraManager.previewView.display.rotation)
                    .build().also {
                        it.setSurfaceProvider(cameraManager.previewView.surfaceProvider)
                    }

                // 拍照用例
                val imageCapture = ImageCapture.Builder()
                    .setTargetAspectRatio(AspectRatio.RATIO_16_9)
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setTargetRotation(cameraManager.previewView.display.rotation)
                    .build()


                // KEEP_ONLY_LATEST drops frames the analyzer has not taken yet, so a slow analyzer
                // never builds up a queue.
                cameraManager.imageAnalysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()

                // Runs on the main executor; its only work is logging the first frame.
                cameraManager.imageAnalysis?.setAnalyzer(cameraManager.mainExecutor) { imageProxy ->
                    onFrameAnalyzed(cameraManager,imageProxy)
                }

                // 绑定到生命周期
                val useCaseGroup = UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(imageCapture)
                    .addUseCase(cameraManager.imageAnalysis!!)
                    .setViewPort(viewPort)
                    .build()

                // Removes every use case bound to this provider, so a restart replaces the earlier
                // binding instead of adding to it.
                cameraProvider.unbindAll()
                val camera = cameraProvider.bindToLifecycle(
                    cameraManager.lifecycleOwner,
                    cameraSelector,
                    useCaseGroup
                )

                // Assigned only after bindToLifecycle succeeds; an exception earlier leaves the
                // previous values in place.
                cameraManager.cameraControl = camera.cameraControl
                cameraManager.cameraInfo = camera.cameraInfo
                cameraManager.imageCapture = imageCapture

            } catch (exc: Exception) {
                // Failures are only logged, and no callback tells the caller.
                LogUtils.debugInfo("CameraManager", "相机初始化失败：$exc")
            }
        }

        private fun onFrameAnalyzed(cameraManager: CameraManager, imageProxy: ImageProxy) {
            try {
                // A plain get/set is enough here because frames arrive one at a time on the single
                // main executor.
                if (!cameraManager.firstFrameReceived.get()) {
                    val endTime = System.currentTimeMillis()
                    val duration = endTime - cameraManager.startTimeMillis
                    LogUtils.debugInfo("CameraManager", "首帧耗时: ${duration}ms")
                    cameraManager.firstFrameReceived.set(true)

                    // ✅ 初始化完成，清除 Analyzer
                    cameraManager.imageAnalysis?.clearAnalyzer()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Closing each frame, even after an exception, lets CameraX deliver the next one.
                imageProxy.close() // 一定要 close，避免阻塞相机通道
            }
        }
    }
}
