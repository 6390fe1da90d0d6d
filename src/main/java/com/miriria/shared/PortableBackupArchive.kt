/*
 * Packs a backup manifest, the SQLite database bytes and optional license-state bytes into a zip,
 * and unpacks such a zip under strict checks. create serialises the manifest, writes the entries
 * in a fixed order with zeroed timestamps and enforces size caps before and after writing. parse
 * accepts only the three known entry names, each at most once, reads each entry under its own cap,
 * and requires both the manifest and the database. Every parse failure reaches the caller as
 * IllegalArgumentException.
 */
package com.miriria.shared

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object PortableBackupArchive {
    private const val MANIFEST = "manifest.properties"
    private const val DATABASE = "database.sqlite"
    private const val LICENSE_STATE = "license-state.properties"
    private const val MAX_DATABASE_BYTES = 128L * 1024L * 1024L
    private const val MAX_LICENSE_BYTES = 256L * 1024L
    /**
     * Leaves 32 MiB above the database cap for the other entries and the zip structure: 128 MiB +
     * 32 MiB = 160 MiB.
     */
    private const val MAX_ARCHIVE_BYTES = MAX_DATABASE_BYTES + 32L * 1024L * 1024L

    fun create(
        manifest: BackupManifest,
        databaseBytes: ByteArray,
        licenseStateBytes: ByteArray? = null
    ): ByteArray {
        require(databaseBytes.size <= MAX_DATABASE_BYTES)
        val manifestBytes = manifestProperties(manifest)
        require(manifestBytes.size <= MAX_BACKUP_MANIFEST_BYTES)

        val output = ByteArrayOutputStream()
        ZipOutputStream(output, StandardCharsets.UTF_8).use { zip ->
            fun put(name: String, bytes: ByteArray) {
                // A fixed entry time keeps the clock out of the output, so the same inputs yield
                // the same bytes.
                val entry = ZipEntry(name).apply { time = 0L }
                zip.putNextEntry(entry)
                zip.write(bytes)
                zip.closeEntry()
            }
            put(MANIFEST, manifestBytes)
            put(DATABASE, databaseBytes)
            licenseStateBytes?.let { put(LICENSE_STATE, it) }
        }
        val archive = output.toByteArray()
        // Checked only after use has closed the zip stream, since the final archive size is known
        // only then.
        require(archive.size <= MAX_ARCHIVE_BYTES)
        return archive
    }

    fun parse(archiveBytes: ByteArray): ParsedArchive {
        // Size is checked before any decompression, so an oversized file is refused without being
        // read.
        if (archiveBytes.size > MAX_ARCHIVE_BYTES) throw IllegalArgumentException("备份文件过大，已拒绝读取。")
        try {
            val entries = linkedMapOf<String, ByteArray>()

            ZipInputStream(ByteArrayInputStream(archiveBytes), StandardCharsets.UTF_8).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    val name = entry.name
                    if (entry.isDirectory) throw IllegalArgumentException("备份包包含不允许的目录。")
                    if (!isSafeEntryName(name)) throw IllegalArgumentException("备份包包含不安全路径，已拒绝读取。")
                    if (name != MANIFEST && name != DATABASE && name != LICENSE_STATE) {
                        throw IllegalArgumentException("备份包包含未知文件。")
                    }
                    // A repeated name is refused rather than letting a later entry overwrite the
                    // first one.
                    if (entries.containsKey(name)) throw IllegalArgumentException("备份包包含重复关键文件。")
                    val limit = when (name) {
                        MANIFEST -> MAX_BACKUP_MANIFEST_BYTES
                        LICENSE_STATE -> MAX_LICENSE_BYTES
                        else -> MAX_DATABASE_BYTES
                    }
                    // The limit chosen above is passed to readBounded along with the message to
                    // use when an entry goes past it.
                    entries[name] = readBounded(zip, limit, "备份包内文件超过安全限制。")
                    zip.closeEntry()
                }
            }

            val manifestBytes = entries[MANIFEST] ?: throw IllegalArgumentException("这个备份包里缺少说明文件，可能不是完整的备份。")
            val databaseBytes = entries[DATABASE] ?: throw IllegalArgumentException("备份包缺少数据库文件。")
            return ParsedArchive(
                manifest = parseManifest(manifestBytes),
                databaseBytes = databaseBytes,
                licenseStateBytes = entries[LICENSE_STATE]
            )
        } catch (e: IllegalArgumentException) {
            // Rethrown unchanged so the specific messages above are not replaced by the generic
            // corrupt-archive message below.
            throw e
        } catch (e: Throwable) {
            // 其余读取错误一律视为压缩包损坏
            throw IllegalArgumentException("备份压缩包已损坏。")
        }
    }
}
