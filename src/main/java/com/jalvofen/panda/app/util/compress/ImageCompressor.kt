/*
 * Sets the contract for every compressor: take image URIs, file paths or both, along with
 * CompressOptions, and return the output files or null.
 */
package com.jalvofen.panda.app.util.compress

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * 统一压缩接口：入参输入、输出文件
 * - 输入可为 URI 或 本地路径
 * - 输出为 returns：List<File>?
 */
interface ImageCompressor {
    /**
     * Overrides inherit these default options and may not restate them, so calls through this
     * interface get the default CompressOptions.
     */
    suspend fun compressUris(
        context: Context,
        uris: List<Uri>,
        options: CompressOptions = CompressOptions(),
    ): List<File>?

    suspend fun compressPaths(
        context: Context,
        paths: List<String>,
        options: CompressOptions = CompressOptions(),
    ): List<File>?

    suspend fun compressMixed(
        context: Context,
        uris: List<Uri>,
        paths: List<String>,
        options: CompressOptions = CompressOptions(),
    ): List<File>?
}
