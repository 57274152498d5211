package io.cloudx.sdk.internal.util

import android.content.Context
import android.content.SharedPreferences
import io.cloudx.sdk.CloudXLogger
import java.security.MessageDigest
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun <T> withIOContext(block: suspend CoroutineScope.() -> T): T =
    withContext(ThreadUtils.IODispatcher, block)

internal suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T =
    withContext(ThreadUtils.mainDispatcher, block)

internal fun randomUUID(): String = UUID.randomUUID().toString()

internal fun utcNowEpochMillis(): Long = System.currentTimeMillis()

internal fun Boolean.toInt(): Int = if (this) 1 else 0

internal fun dpToPx(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density).roundToInt()

internal fun pxToDp(px: Int, density: Float): Int = if (density > 0f) (px / density).roundToInt() else px

/** Semicolons separate payload fields, so they are replaced inside a free-form value. */
internal fun String.escapeSemicolons(): String = replace(";", ",")

/** Trimmed, lower-cased, then SHA-256 as lower-case hex. */
internal fun String.normalizeAndHash(): String =
    MessageDigest.getInstance("SHA-256")
        .digest(trim().lowercase(Locale.ROOT).toByteArray())
        .joinToString("") { "%02x".format(it) }

/** The app's default preferences, where IAB consent strings (IABTCF_*, IABGPP_*, IABUSPrivacy_String) live. */
internal fun Context.createIabSharedPreferences(): SharedPreferences =
    getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)

/** Logs and returns true if the object is already destroyed, so [operation] must not run. */
internal fun guardDestroyed(destroyed: Boolean, logger: CloudXLogger, operation: String): Boolean {
    if (destroyed) logger.w("$operation() called after destroy(); ignored")
    return destroyed
}

/** One instance per process, built from the application context on first [get]. */
internal class ContextSingleton<T : Any>(private val factory: (Context) -> T) {
    @Volatile
    private var instance: T? = null

    fun get(context: Context): T =
        instance ?: synchronized(this) {
            instance ?: factory(context.applicationContext ?: context).also { instance = it }
        }
}
