package io.cloudx.sdk.internal.deviceinfo

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

import io.cloudx.sdk.internal.util.ContextSingleton

/**
 * Reads the device's Settings.Secure.ANDROID_ID. The value is resolved lazily once per
 * instance; the ContentResolver is contacted on the calling thread on first access.
 */
@SuppressLint("HardwareIds")
internal class AndroidIdProvider(
    private val context: Context,
) {

    /**
     * A null from Settings becomes an empty string, so callers never see null. The value is kept
     * for the life of the instance.
     */
    val androidId: String by lazy {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            .orEmpty()
    }

    /** Function form of [androidId]. */
    @JvmName("androidIdValue")
    fun getAndroidId(): String = androidId

    companion object {
        private val singleton = ContextSingleton(::AndroidIdProvider)

        fun instance(context: Context): AndroidIdProvider = singleton.get(context)
    }
}
