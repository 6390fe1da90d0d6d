/*
 * Writes portable backups from the BackupManager delegate into a chosen directory and prunes that
 * directory to the newest ROTATION_KEEP .rposbackup files. A properties file in dataDir holds the
 * custom directory and the local date of the last backup, and each call reloads it rather than
 * caching it. backupNow runs on the IO dispatcher: resolve the directory, create the backup, write
 * it through a temp file, rotate, record the day, then report status. backupIfNeededToday limits
 * this to once per local calendar day.
 */
package com.miriria.shared

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Properties
import java.util.UUID

/**
 * 负责把便携备份写到指定的目录，并做轮转（只保留最近 7 份）。
 */
class AutoBackupManager(
    private val delegate: BackupManager,
    private val dataDir: File,
    private val defaultBackupDir: File
) : AutoBackupScheduler {
    /**
     * Kept in dataDir rather than the backup directory, because it records which backup directory
     * to use.
     */
    private val configFile = File(dataDir, CONFIG_FILE)

    override fun getStatus(): AutoBackupStatus {
        // Falls back to defaultBackupDir when resolving the configured directory throws, so a bad
        // custom path does not make status fail.
        val dir = runCatching { resolveDir() }.getOrNull() ?: defaultBackupDir
        val files =
            dir
                .listFiles { file ->
                    file.isFile && file.name.endsWith(".rposbackup")
                }?.sortedByDescending { it.lastModified() }
                .orEmpty()
        // Newest by modification time; with no matching files both last-backup fields are null.
        val latest = files.firstOrNull()
        return AutoBackupStatus(
            dirPath = dir.absolutePath,
            lastBackupAt = latest?.lastModified(),
            lastBackupFileName = latest?.name,
            rotationKeep = ROTATION_KEEP
        )
    }

    /**
     * Null or blank clears the custom directory, returning to defaultBackupDir; lastDate is
     * carried over through copy, and the path is only checked by resolveDir on later calls.
     */
    override fun setCustomDir(path: String?) {
        saveConfig(
            loadConfig().copy(
                customDir = path?.takeIf { it.isNotBlank() }
            )
        )
    }

    override suspend fun backupNow(): AutoBackupStatus =
        withContext(Dispatchers.IO) {
            val dir = resolveDir()
            val backup = delegate.createPortableBackup()
            // The name carries createdAt to the millisecond, so backups made in the same second
            // get distinct files.
            val target = File(dir, autoBackupFileName(backup.manifest.createdAt))
            writeBytesAtomically(target, backup.bytes)
            // Runs after the new file is in place, so the new backup counts among the kept files.
            rotate(dir)
            // Recorded only after writing and rotation succeed, so a failed backup leaves today
            // eligible for another attempt.
            saveConfig(loadConfig().copy(lastDate = dateString(backup.manifest.createdAt)))
            getStatus()
        }

    override suspend fun backupIfNeededToday(): AutoBackupStatus? =
        withContext(Dispatchers.IO) {
            val today = dateString(System.currentTimeMillis())
            val last = loadConfig().lastDate
            // Compares local yyyy-MM-dd strings; a missing lastDate never equals today, so it
            // triggers a backup.
            if (last == today) {
                null
            } else {
                backupNow()
            }
        }

    private fun rotate(dir: File) {
        val all =
            dir
                .listFiles { file ->
                    file.isFile && file.name.endsWith(".rposbackup")
                }?.sortedByDescending { it.lastModified() }
                .orEmpty()
        // Sorted newest first, drop keeps the first ROTATION_KEEP; with 9 files the 2 oldest are
        // deleted. Every .rposbackup file in the directory counts, and delete failures are
        // ignored.
        all.drop(ROTATION_KEEP).forEach { file ->
            runCatching { file.delete() }
        }
    }

    private fun resolveDir(): File {
        val config = loadConfig()
        val dir =
            config.customDir
                ?.let { File(it) }
                ?: defaultBackupDir
        // mkdirs returns false when the directory already exists, so isDirectory tells that case
        // from a real failure; error throws IllegalStateException.
        if (!dir.mkdirs() && !dir.isDirectory) {
            error("自动备份目录不可用：${dir.absolutePath}")
        }
        return dir
    }

    private fun loadConfig(): AutoBackupConfig {
        if (!configFile.isFile) {
            return AutoBackupConfig(customDir = null, lastDate = null)
        }
        val properties = Properties()
        configFile.inputStream().use { input ->
            properties.load(input.reader(StandardCharsets.UTF_8))
        }
        return AutoBackupConfig(
            customDir = properties.getProperty("dir")?.takeIf { it.isNotBlank() },
            lastDate = properties.getProperty("lastDate")?.takeIf { it.isNotBlank() }
        )
    }

    private fun saveConfig(config: AutoBackupConfig) {
        // Creates dataDir so settings can be saved before any backup has run.
        dataDir.mkdirs()
        configFile.outputStream().use { output ->
            val properties = Properties()
            properties.setProperty("dir", config.customDir ?: "")
            properties.setProperty("lastDate", config.lastDate ?: "")
            properties.store(output.writer(StandardCharsets.UTF_8), "Auto backup config")
        }
    }

    // 先写入同目录下的临时文件，再整体替换目标文件
    private fun writeBytesAtomically(
        target: File,
        bytes: ByteArray
    ) {
        val parent = target.parentFile ?: throw IllegalArgumentException("目标文件缺少父目录。")
        parent.mkdirs()
        // The dot prefix and .tmp suffix keep the temp file out of the .rposbackup listings, and
        // the same parent keeps it on the target's file system for the move.
        val temp = File(parent, ".${target.name}.${UUID.randomUUID()}.tmp")
        try {
            temp.outputStream().use { output ->
                output.write(bytes)
                // Forces the bytes to disk before the move makes the file visible under its final
                // name.
                output.fd.sync()
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING)
        } finally {
            // After a successful move the temp file is gone, so this only removes leftovers from a
            // failure.
            if (temp.exists()) {
                temp.delete()
            }
        }
    }

    private fun autoBackupFileName(createdAt: Long): String =
        "JianShouZhangGui-auto-${timestamp(createdAt)}.rposbackup"

    /**
     * Uses the system default zone, so the day boundary follows local time.
     */
    private fun dateString(epochMillis: Long): String =
        DateTimeFormatter
            .ofPattern("yyyy-MM-dd")
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(epochMillis))

    private fun timestamp(epochMillis: Long): String =
        DateTimeFormatter
            .ofPattern("yyyyMMdd-HHmmss-SSS")
            .withZone(ZoneId.systemDefault())
            .format(Instant.ofEpochMilli(epochMillis))

    private data class AutoBackupConfig(
        val customDir: String?,
        val lastDate: String?
    )

    companion object {
        // Public so callers can read it; getStatus reports it as rotationKeep.
        const val ROTATION_KEEP = 7
        private const val CONFIG_FILE = ".auto-backup.properties"
    }
}
