/*
 * Applies a staged database restore at startup, before the database is opened, driven by a
 * pending-restore properties file in the private root. The marker moves from READY to SWAPPING
 * before any file is moved, so an interrupted swap is detected on the next start and undone from
 * the recorded rollback directory. Outcomes are written to a result file and reported through
 * consumeStartupResult. Corrupt or unknown markers are moved into the failed directory without
 * touching the database.
 */
package com.miriria.shared

import java.io.File
import java.util.Properties
import java.util.UUID

object BackupRestoreBootstrap {
    /**
     * Checks the same marker file that applyPendingBeforeDatabaseOpen reads.
     */
    fun hasPendingRestore(privateRootPath: String): Boolean =
        File(privateRootPath, "pending-restore.properties").isFile

    /** [simulateFailureAfterCurrentMove] makes the swap fail after the current database has been moved aside. */
    fun applyPendingBeforeDatabaseOpen(
        databasePath: String,
        privateRootPath: String,
        simulateFailureAfterCurrentMove: Boolean = false,
        // The pending file may carry a staged license-state payload to promote during the swap.
        licenseStatePath: String? = null,
    ): StartupRestoreResult {
        val directories = ensurePrivateDirectories(privateRootPath)
        val resultFile = File(directories.root, "last-restore-result.properties")
        val pendingFile = File(directories.root, "pending-restore.properties")
        // With no marker, only an earlier recorded result is reported and the database is left as
        // it is.
        if (!pendingFile.exists()) return consumeStartupResult(resultFile)

        // An unreadable marker is moved aside under a random name, so it cannot cause the same
        // failure on the next start.
        val properties = runCatching { readProperties(pendingFile) }.getOrElse {
            moveAside(pendingFile, File(directories.failed, "invalid-pending-${UUID.randomUUID()}.properties"))
            return StartupRestoreResult("待恢复标记损坏，未修改当前数据。", false)
        }
        val state = properties.getProperty("state").orEmpty()
        val rollbackPath = properties.getProperty("rollbackPath").orEmpty()
        // SWAPPING means an earlier swap began but never finished. Rollback runs only when the
        // rollback directory holds a file with the database's name. Even a good rollback reports
        // successful = false, because the backup was not applied.
        if (state == "SWAPPING") {
            val rollback = rollbackPath.takeIf { it.isNotBlank() }?.let(::File)
            return if (rollback != null && File(rollback, File(databasePath).name).exists()) {
                runCatching {
                    restoreRollback(File(databasePath), rollback, directories.failed)
                    inspectDatabase(File(databasePath), allowMigration = false)
                    // The marker is deleted only after the restored database passes inspection. On
                    // failure it stays in place.
                    pendingFile.delete()
                }.fold(
                    onSuccess = {
                        StartupRestoreResult(
                            "检测到上次恢复被中断，已保护并恢复原数据。",
                            successful = false
                        )
                    },
                    onFailure = {
                        StartupRestoreResult(
                            "检测到恢复中断，自动回滚未完成。请保留数据目录并联系技术人员。",
                            successful = false
                        )
                    }
                )
            } else {
                moveAside(pendingFile, File(directories.failed, "incomplete-pending-${UUID.randomUUID()}.properties"))
                StartupRestoreResult("检测到不完整恢复标记，当前数据库未被替换。", successful = false)
            }
        }
        if (state != "READY") {
            moveAside(pendingFile, File(directories.failed, "unknown-pending-${UUID.randomUUID()}.properties"))
            return StartupRestoreResult("待恢复状态无法识别，当前数据库未被替换。", successful = false)
        }

        val staged = File(properties.getProperty("stagedPath").orEmpty())
        val expectedHash = properties.getProperty("stagedSha256").orEmpty()
        // The staged file must exist and its SHA-256 must match the recorded hash. A read error
        // gives null, which counts as a mismatch.
        if (!staged.isFile || runCatching { sha256(staged.readBytes()) }.getOrNull() != expectedHash) {
            moveAside(pendingFile, File(directories.failed, "invalid-staging-${UUID.randomUUID()}.properties"))
            return StartupRestoreResult("待恢复数据库缺失或校验失败，当前数据未被修改。", successful = false)
        }

        val db = File(databasePath)
        // The timestamp and UUID keep each rollback directory new, and mkdirs must create it or
        // check throws.
        val rollback = File(directories.rollback, "rollback-${timestamp(System.currentTimeMillis())}-${UUID.randomUUID()}")
        check(rollback.mkdirs()) { "无法创建恢复回滚目录。" }
        // The marker records SWAPPING and the rollback path before any database file moves, so a
        // crash mid-swap leaves the SWAPPING branch enough to restore.
        properties.setProperty("state", "SWAPPING")
        properties.setProperty("rollbackPath", rollback.absolutePath)
        writePropertiesAtomically(pendingFile, properties)

        return try {
            // The current database files go into rollback first, and then the staged file takes
            // the database's place.
            moveDatabaseFamily(db, rollback)
            if (simulateFailureAfterCurrentMove) error("模拟替换失败")
            moveFile(staged, db)
            // Promote the staged license state only when its hash matches the recorded one.
            val stagedLicense = properties.getProperty("stagedLicensePath").orEmpty()
            val stagedLicenseHash = properties.getProperty("stagedLicenseSha256").orEmpty()
            // License promotion is optional. With no target path or no staged license it is
            // skipped, and a missing file or wrong hash leaves the current license state as it is.
            if (licenseStatePath != null && stagedLicense.isNotBlank()) {
                val stagedFile = File(stagedLicense)
                if (stagedFile.isFile &&
                    sha256(readBounded(stagedFile, MAX_BACKUP_LICENSE_STATE_BYTES,
                        "暂存授权状态过大。")) == stagedLicenseHash
                ) {
                    moveFile(stagedFile, File(licenseStatePath))
                }
            }
            // A failed check here throws into the catch, which restores the original files.
            inspectDatabase(db, allowMigration = false)
            pendingFile.delete()
            writePropertiesAtomically(resultFile, Properties().apply {
                setProperty("successful", "true")
                setProperty("message", "数据恢复成功。恢复前安全备份：${File(properties.getProperty("safetyBackupPath")).name}")
            })
            consumeStartupResult(resultFile)
        } catch (throwable: Throwable) {
            // Any throwable, including the simulated failure, restores the rollback and
            // re-inspects the database.
            val rolledBack = runCatching {
                restoreRollback(db, rollback, directories.failed)
                inspectDatabase(db, allowMigration = false)
            }
            // If rollback fails, the SWAPPING marker stays, so the next start goes through the
            // SWAPPING branch.
            if (rolledBack.isSuccess) {
                pendingFile.delete()
                writePropertiesAtomically(resultFile, Properties().apply {
                    setProperty("successful", "false")
                    setProperty("message", "数据恢复失败，已自动恢复原数据。")
                })
            }
            // Reports a result file if one exists; otherwise a fixed message says the rollback did
            // not finish.
            if (resultFile.isFile) consumeStartupResult(resultFile)
            else StartupRestoreResult("数据恢复失败，自动回滚未完成。请保留数据目录并联系技术人员。", successful = false)
        }
    }
}
