package com.jalvofen.panda.app.util.compress

import android.graphics.Bitmap
import com.jalvofen.libbase.appContext
import java.io.File

/**
 * 压缩策略参数
 */
data class CompressOptions(
    val targetMaxWidth: Int = 1600,
    val targetMaxHeight: Int = 1600,
    val targetMaxBytes: Long = 800L * 1024,
    val qualitySteps: List<Int> = listOf(85, 80, 75, 70),
    val ignoreBelowBytes: Long = 100L * 1024,
    val maxParallelism: Int = 3,
    val format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
    val targetDir: String = appContext.cacheDir.absolutePath + File.separator + "compress",
)
