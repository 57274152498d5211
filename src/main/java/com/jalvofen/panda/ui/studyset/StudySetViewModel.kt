/*
 * Backs the study set screen: it builds the bootstrap JSON from app settings, answers
 * purchase-access checks, refreshes membership, hands out ID tokens and downloads files into a
 * cache subfolder. The uid is fixed when the view model is created, and validSession compares it
 * with the current user. Token and download results are checked again after their suspending work
 * and dropped if the user changed. download returns only a file name, which downloaded later
 * resolves inside the same folder.
 */
package com.jalvofen.panda.ui.studyset

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.JsonObject
import com.jalvofen.libbase.appContext
import com.jalvofen.libbase.viewmodel.BaseViewModel
import com.jalvofen.panda.app.auth.FirebaseIdTokenProvider
import com.jalvofen.panda.app.auth.IdTokenResult
import com.jalvofen.panda.app.manager.RemotePurchaseInfoManager
import com.jalvofen.panda.app.network.DoHDnsProvider
import com.jalvofen.panda.app.util.AppConstantInfo
import com.jalvofen.panda.app.util.CacheUtil
import com.jalvofen.panda.app.util.LanguageUtil
import com.jalvofen.panda.ui.appweb.AppWebSessions
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class StudySetViewModel : BaseViewModel() {
    /**
     * Set once and never updated; empty when there is no current uid, so an account switch leaves
     * this instance out of date.
     */
    val uid = AppWebSessions.currentUid().orEmpty()
    /**
     * Gets a reference to validSession rather than its current result.
     */
    private val purchasedStudySets = StudySetPurchaseAccess(::validSession)
    /**
     * Redirects are not followed, so a 3xx response fails the isSuccessful check in download. The
     * call timeout limits the whole call to 120 seconds. The DoH resolver is used only when it is
     * non-null.
     */
    private val client = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .callTimeout(120, TimeUnit.SECONDS)
        .apply { DoHDnsProvider.dns?.let { dns(it) } }
        .build()

    fun bootstrap(dark: Boolean): JsonObject = StudySetHostPolicy.bootstrap(
        StudySetHostPolicy.Bootstrap("3.0.8", env, LanguageUtil.language, dark, uid, CacheUtil.isPlusUser()),
    )

    fun canBypassStudySetMembership(method: String, path: String): Boolean =
        purchasedStudySets.allows(method, path)

    fun grantStudySetContent(deckId: Long) = purchasedStudySets.grant(deckId)

    suspend fun refreshMembership(backendOnly: Boolean = false): Boolean =
        RemotePurchaseInfoManager.confirmedMembership(
            uid,
            "study_set_paywall_return",
            backendOnly = backendOnly,
        ) { validSession() }

    suspend fun token(forceRefresh: Boolean): String? {
        if (!validSession()) return null
        // Any result other than Success becomes null.
        val token = (FirebaseIdTokenProvider.getIdToken(uid, forceRefresh) as? IdTokenResult.Success)?.token
        // Checked again because the user may have changed while the token was being fetched.
        return token?.takeIf { validSession() }
    }

    suspend fun download(url: String, fileName: String?): String? = withContext(Dispatchers.IO) {
        // A null name, or one that safeFileName rejects, is replaced by a timestamped name.
        val safeName = fileName?.takeIf(StudySetHostPolicy::safeFileName) ?: "Fennevan-${System.currentTimeMillis()}"
        val dir = File(appContext.cacheDir, DOWNLOAD_DIR).apply { mkdirs() }
        // Drop cached downloads older than a day.
        dir.listFiles()?.filter { System.currentTimeMillis() - it.lastModified() > 24L * 60 * 60 * 1000 }?.forEach(File::delete)
        runCatching {
            FirebasePerfOkHttpClient.execute(client.newCall(Request.Builder().url(url).build())).use { response ->
                check(response.isSuccessful)
                val body = checkNotNull(response.body)
                // An unknown length (-1) passes this check, so the read loop below enforces the
                // limit too.
                check(body.contentLength() <= MAX_DOWNLOAD)
                val target = File(dir, safeName)
                FileOutputStream(target).use { output ->
                    val input = body.byteStream()
                    val buffer = ByteArray(64 * 1024)
                    var total = 0L
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        total += read
                        // Crossing 52,428,800 bytes throws, and runCatching turns that into a null
                        // result.
                        check(total <= MAX_DOWNLOAD)
                        output.write(buffer, 0, read)
                    }
                }
                // Only the name is returned, which is the key that downloaded accepts.
                target.name
            }
        }.getOrNull()?.takeIf { validSession() }
    }

    fun downloaded(fileRef: String): File? {
        // The name is checked before it is joined to the folder path.
        if (!StudySetHostPolicy.safeFileName(fileRef)) return null
        return File(File(appContext.cacheDir, DOWNLOAD_DIR), fileRef).takeIf(File::isFile)
    }

    fun validSession(): Boolean = AppWebSessions.isCurrentUser(uid)

    val env: String
        get() = StudySetHostPolicy.env(AppConstantInfo.getNetEnvironment())

    companion object {
        const val DOWNLOAD_DIR = "study_set_files"
        // 50 MiB.
        private const val MAX_DOWNLOAD = 50L * 1024 * 1024
    }
}
