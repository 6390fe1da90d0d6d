/*
 * Reads a stream fully into memory under a byte ceiling; the Android backup limit is 160 × 1024 ×
 * 1024 = 167,772,160 bytes.
 */
package com.miriria.android

import java.io.ByteArrayOutputStream
import java.io.InputStream

internal const val MAX_ANDROID_BACKUP_BYTES = 160L * 1024L * 1024L

internal fun readBytesLimited(input: InputStream, maximumBytes: Long): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
    var total = 0L
    while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        total += read
        // Checked after each chunk is counted and before it is copied, so exactly maximumBytes
        // passes and one byte more throws IllegalArgumentException.
        require(total <= maximumBytes) { "备份文件过大，已拒绝读取。" }
        output.write(buffer, 0, read)
    }
    return output.toByteArray()
}
