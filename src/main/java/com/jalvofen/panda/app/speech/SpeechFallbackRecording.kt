package com.jalvofen.panda.app.speech

import java.io.File
import java.io.RandomAccessFile

/**
 * Writes the captured 16 kHz mono 16-bit PCM to [file] as a WAV file, so the recording can be sent
 * elsewhere when the speech SDK is unavailable. The header sizes are filled in by [close].
 */
class SpeechFallbackRecording(private val file: File) {
    private val output = RandomAccessFile(file, "rw").apply {
        setLength(0)
        write(ByteArray(HEADER_SIZE))
    }
    private var dataSize = 0L
    private var closed = false

    @Synchronized
    fun write(buffer: ByteArray, size: Int) {
        if (closed || size <= 0) return
        output.write(buffer, 0, size)
        dataSize += size
    }

    @Synchronized
    fun close() {
        if (closed) return
        closed = true
        output.use {
            it.seek(0)
            it.write(header(dataSize))
        }
    }

    private fun header(dataSize: Long): ByteArray {
        val byteRate = SAMPLE_RATE * CHANNELS * BITS / 8
        return java.nio.ByteBuffer.allocate(HEADER_SIZE).order(java.nio.ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt((36 + dataSize).toInt()); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(CHANNELS.toShort())
            putInt(SAMPLE_RATE); putInt(byteRate); putShort((CHANNELS * BITS / 8).toShort()); putShort(BITS.toShort())
            put("data".toByteArray()); putInt(dataSize.toInt())
        }.array()
    }

    private companion object {
        const val HEADER_SIZE = 44
        const val SAMPLE_RATE = 16000
        const val CHANNELS = 1
        const val BITS = 16
    }
}
