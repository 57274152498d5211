/*
 * Serves as the single entry point for image compression. Each call forwards its inputs and
 * options to the current ImageCompressor, which starts as LubanImageCompressor and can be replaced
 * with set.
 */
package com.jalvofen.panda.app.util.compress

import android.content.Context
import android.net.Uri
import com.jalvofen.panda.app.util.compress.impl.luban.LubanImageCompressor
import java.io.File

/**
 * 对外统一入口
 * 使用方式：
 *   - 压缩：ImageCompressManager.compressUris(context, uris, options)
 *   - 切换实现：ImageCompressManager.set(compressor)
 */
object ImageCompressManager {

    /**
     * Matches the last folder name in the default CompressOptions.targetDir.
     */
    const val COMPRESS_PATH = "compress"

    /**
     * Volatile so that a compressor swapped in on one thread is seen by calls on other threads.
     * Each call reads it once, so a swap only affects later calls.
     */
    @Volatile
    private var compressor: ImageCompressor = LubanImageCompressor()

    fun set(compressor: ImageCompressor) {
        this.compressor = compressor
    }

    suspend fun compressUris(
        context: Context,
        uris: List<Uri>,
        options: CompressOptions = CompressOptions(),
    ): List<File>? = compressor.compressUris(context, uris, options)

    suspend fun compressPaths(
        context: Context,
        paths: List<String>,
        options: CompressOptions = CompressOptions(),
    ): List<File>? = compressor.compressPaths(context, paths, options)

    suspend fun compressMixed(
        context: Context,
        uris: List<Uri>,
        paths: List<String>,
        options: CompressOptions = CompressOptions(),
    ): List<File>? = compressor.compressMixed(context, uris, paths, options)
}
