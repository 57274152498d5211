/*
 * Lets the front end pick study materials from files, Drive, photos or the camera, registers the
 * chosen uris through materials and answers with result or failure under the request id. Only one
 * request runs at a time. currentId marks it, cancelled and job let cancel or close stop it, and
 * tempFile holds the camera shot until the request ends. pick starts a request, an activity result
 * or permission callback then calls finish, and finish registers the uris in the lifecycle scope.
 */
package com.jalvofen.panda.ui.studyset

import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jalvofen.panda.app.ad.AppOpenAdHotStartHandler
import com.jalvofen.panda.ui.examprep.ExamPrepOperations
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 为 StudySet 拉起系统文件选择器或相机, 将选中的 uri 登记为资料并把结果回执给前端。
 */
class StudySetMaterialPicker(
    private val activity: ComponentActivity,
    private val operations: () -> StudySetNativeOperations?,
    private val isCurrent: () -> Boolean
) {
    /**
     * Id of the request in flight; null means idle, and pick answers BUSY while it is set.
     */
    private var currentId: String? = null
    private var cancelled = false
    private var tempFile: File? = null
    private var job: Job? = null

    /**
     * Several items arrive through clipData, a single one through data; a cancelled or failed pick
     * gives an empty list, which finish answers with an empty result.
     */
    private val startLauncher = activity.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val uris = if (result.resultCode == android.app.Activity.RESULT_OK) {
            val data = result.data
            val clip = data?.clipData
            if (clip != null) (0 until clip.itemCount).map { clip.getItemAt(it).uri }
            else listOfNotNull(data?.data)
        } else {
            emptyList()
        }
        finish(uris)
    }
    /**
     * TakePicture writes into the content uri of tempFile, so on success that same file's uri is
     * passed on.
     */
    private val cameraLauncher = activity.registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { ok ->
        finish(if (ok) listOfNotNull(tempFile?.let { toContentUri(it) }) else emptyList())
    }

    /**
     * Ids other than the current one are ignored, so a stale cancel cannot stop a newer request.
     */
    fun cancel(id: String) {
        if (currentId == id) {
            cancelled = true
            job?.cancel()
        }
    }

    fun cancelCurrent() {
        currentId?.let { cancel(it) }
    }

    /** 会话结束时收尾: 中止进行中的登记并删除拍照临时文件。 */
    fun close() {
        cancelled = true
        job?.cancel()
        tempFile?.delete()
        tempFile = null
        currentId = null
    }

    fun pick(id: String, source: String) {
        val ops = operations() ?: return
        // A picker that is not current also gets BUSY.
        if (!isCurrent() || currentId != null) {
            ops.failure(id, "BUSY"); return
        }
        if (source !in setOf("files", "drive", "photos", "camera")) {
            ops.failure(id, "INVALID_SOURCE"); return
        }
        // Set before the permission prompt, so a second pick during the prompt gets BUSY.
        currentId = id
        cancelled = false
        if (source == "camera") {
            XXPermissions.with(activity).permission("android.permission.CAMERA")
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String>, all: Boolean) {
                        // State is checked again because cancel or close may have run while the
                        // prompt was open; any other grant outcome ends the request through
                        // finish.
                        if (all && currentId == id && !cancelled && isCurrent()) {
                            runGuarded(id) {
                                val dir = File(activity.cacheDir, "ep_camera").apply { mkdirs() }
                                tempFile = File.createTempFile("StudySet-", ".jpg", dir)
                                cameraLauncher.launch(toContentUri(checkNotNull(tempFile)))
                            }
                        } else if (currentId == id) {
                            finish(emptyList())
                        }
                    }

                    override fun onDenied(permissions: List<String>, never: Boolean) {
                        if (currentId == id) {
                            operations()?.failure(id, "PERMISSION_DENIED")
                            // respond is false because failure has already answered; finish only
                            // clears the state.
                            finish(emptyList(), respond = false)
                        }
                    }
                }); return
        }
        // getPackageInfo throws when the package is not installed, and runCatching turns that into
        // DRIVE_UNAVAILABLE.
        if (source == "drive" && runCatching {
                activity.packageManager.getPackageInfo("com.google.android.apps.docs", 0)
            }.isFailure) {
            ops.failure(id, "DRIVE_UNAVAILABLE")
            currentId = null
            return
        }
        runGuarded(id) { launchPicker(source) }
    }

    /**
     * The skip flag is set before launching, so returning from the picker or camera does not show
     * an app-open ad. If launching throws, the flag is cleared, SOURCE_UNAVAILABLE is sent and the
     * slot is freed.
     */
    private fun runGuarded(id: String, action: () -> Unit) {
        try {
            AppOpenAdHotStartHandler.setSkipNextShow("StudySet 选择返回")
            action()
        } catch (e: Exception) {
            AppOpenAdHotStartHandler.clearSkipFlag()
            operations()?.failure(id, "SOURCE_UNAVAILABLE")
            currentId = null
        }
    }

    /** respond 控制没有可登记的 uri 时是否给前端回执空结果。 */
    private fun finish(uris: List<Uri>, respond: Boolean = true) {
        val id = currentId ?: return
        // For example, a cancelled request with no uris sends nothing, while a current request
        // with an empty list gets an empty array.
        if (cancelled || !isCurrent() || uris.isEmpty()) {
            if (respond && !cancelled && isCurrent()) operations()?.result(id, JsonArray())
            currentId = null
            tempFile?.delete()
            tempFile = null
            return
        }
        val ops = operations() ?: return
        job = activity.lifecycleScope.launch {
            try {
                val infos = ops.materials.register(uris.toTypedArray())
                // State is checked again after registration because cancel or close may have run
                // meanwhile; in that case the new handles are released instead of reported.
                if (currentId == id && !cancelled && isCurrent()) {
                    // 为每个登记结果追加预览 URL。
                    infos.forEach { info ->
                        val obj = info.asJsonObject
                        // A handle of "h1" gives a previewUrl ending in study-material/h1.
                        obj.addProperty(
                            "previewUrl",
                            "https://appassets.androidplatform.net/study-material/" +
                                obj.get("handle").asString
                        )
                    }
                    ops.result(id, infos)
                } else {
                    ops.materials.release(JsonObject().apply {
                        add("handles", JsonArray().also { a -> infos.forEach { a.add(it.asJsonObject.get("handle")) } })
                    })
                }
            } catch (exception: CancellationException) {
                // Rethrown so a cancelled job is not reported as a read failure.
                throw exception
            } catch (exception: Exception) {
                if (cancelled.not() && isCurrent()) {
                    // A Failure keeps its own code; any other exception becomes FILE_READ_FAILED.
                    val reason = (exception as? ExamPrepOperations.Failure)?.code
                        ?: "FILE_READ_FAILED"
                    ops.failure(id, reason)
                }
            } finally {
                // State is cleared only when the id still matches. After close, a newer request
                // may own the slot.
                if (currentId == id) {
                    currentId = null
                    tempFile?.delete()
                    tempFile = null
                }
            }
        }
    }

    private fun launchPicker(source: String) {
        startLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            // Photos allows multiple images; other sources open one document limited to the MIME
            // list below.
            type = if (source == "photos") "image/*" else "*/*"
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, source == "photos")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (source != "photos") {
                putExtra(
                    Intent.EXTRA_MIME_TYPES,
                    arrayOf(
                        "application/pdf",
                        "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.ms-powerpoint",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "application/octet-stream",
                        "application/zip"
                    )
                )
            }
        })
    }

    /**
     * The authority is the package name plus .epfiles, and it must match a FileProvider that
     * covers the ep_camera cache directory.
     */
    private fun toContentUri(file: File): Uri =
        FileProvider.getUriForFile(activity, "${activity.packageName}.epfiles", file)

}
