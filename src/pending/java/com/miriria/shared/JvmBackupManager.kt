package com.miriria.shared

import java.io.File
import java.util.Properties
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Backup, validation and restore staging for a SQLite file, using the private directories under
 * privateRootPath. Only preparePendingRestore consults writeGuard.
 */
class JvmBackupManager(
    private val databasePath: String,
    private val privateRootPath: String,
    private val sourcePlatform: String,
    private val appVersion: String,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val licenseStatePath: String? = null,
) : BackupManager {
    override suspend fun createPortableBackup(): PortableBackup =
        withContext(Dispatchers.IO) {
            val directories = ensurePrivateDirectories(privateRootPath)
            val snapshot = File(directories.work, "snapshot-${UUID.randomUUID()}.sqlite")
            try {
                // Copies through createConsistentSnapshot rather than reading databasePath
                // directly, so the backup is taken from a separate snapshot file, not the live
                // database.
                createConsistentSnapshot(File(databasePath), snapshot)
                // POS data is not required here, so an empty database can still be backed up.
                // Validation on restore does require it.
                val inspection = inspectDatabase(snapshot, requirePosData = false)
                // Database snapshot is capped at 128 MiB.
                val databaseBytes =
                    snapshot.readBounded(
                        134_217_728L,
                        "数据库快照过大，无法创建备份。",
                    )
                // License state file is capped at 256 KiB.
                val licenseBytes =
                    licenseStatePath
                        ?.let { File(it) }
                        ?.takeIf { it.isFile }
                        ?.readBounded(
                            262_144L,
                            "授权状态文件过大，无法创建备份。",
                        )
                // One timestamp feeds both the manifest and the file name, so they always agree.
                val createdAt = System.currentTimeMillis()
                val manifest =
                    BackupManifest(
                        formatVersion = 2,
                        createdAt = createdAt,
                        appVersion = appVersion,
                        databaseSchemaVersion = inspection.schemaVersion,
                        platform = sourcePlatform,
                        shopName = inspection.summary.shopName,
                        databaseFileName = "database.sqlite",
                        databaseSize = databaseBytes.size.toLong(),
                        databaseSha256 = databaseBytes.sha256(),
                        licenseStateFileName =
                            if (licenseBytes == null) {
                                ""
                            } else {
                                "license-state.properties"
                            },
                        licenseStateSize = licenseBytes?.size?.toLong() ?: 0L,
                        licenseStateSha256 = licenseBytes?.sha256().orEmpty(),
                    )
                PortableBackup(
                    fileName = defaultBackupFileName(manifest.createdAt),
                    bytes =
                        PortableBackupArchive.create(
                            manifest = manifest,
                            databaseBytes = databaseBytes,
                            licenseStateBytes = licenseBytes,
                        ),
                    manifest = manifest,
                )
            } finally {
                // The snapshot is removed whether or not archiving succeeded, so work files never
                // accumulate.
                if (snapshot.exists()) {
                    snapshot.delete()
                }
            }
        }

    override suspend fun validatePortableBackup(bytes: ByteArray): ValidatedBackup =
        withContext(Dispatchers.IO) {
            // Portable backup archives are capped at 160 MiB.
            require(bytes.size <= 167_772_160L) { "备份文件过大，已拒绝读取。" }
            val directories = ensurePrivateDirectories(privateRootPath)
            val archive =
                File(directories.validation, "selected-${UUID.randomUUID()}.rposbackup")
            val database = File(directories.validation, "database-${UUID.randomUUID()}.sqlite")
            try {
                archive.writeBytesAtomically(bytes)
                val parsed = PortableBackupArchive.parse(archive.readBounded(167_772_160L, "备份文件过大，已拒绝读取。"))
                // Size and hash are both checked against the manifest. The hash comparison ignores
                // case.
                require(parsed.databaseBytes.size.toLong() == parsed.manifest.databaseSize) { "备份里的数据大小和说明文件记录的不一致。" }
                require(parsed.databaseBytes.sha256().equals(parsed.manifest.databaseSha256, ignoreCase = true)) { "备份内容和记录对不上，这份文件可能已被改动过。" }
                // License checks run only when the archive carries license bytes.
                parsed.licenseStateBytes?.let { license ->
                    require(parsed.manifest.licenseStateFileName == "license-state.properties") { "备份里的授权信息无效。" }
                    require(license.size.toLong() == parsed.manifest.licenseStateSize) { "备份里的授权信息大小和说明文件记录的不一致。" }
                    require(license.sha256().equals(parsed.manifest.licenseStateSha256, ignoreCase = true)) { "备份里的授权信息和记录对不上，可能已被改动过。" }
                }
                database.writeBytesAtomically(parsed.databaseBytes)
                // Header and schema version are checked before inspectDatabase opens the file.
                require(hasSqliteHeader(database)) { "备份里的数据文件已损坏，无法打开。" }
                require(database.databaseSchemaVersion() == parsed.manifest.databaseSchemaVersion) { "备份里的数据版本和说明文件记录的不一致。" }
                val inspection = inspectDatabase(database, requirePosData = true)
                // The returned bytes are re-read from the file that passed inspection.
                val validatedBytes =
                    database.readBounded(134_217_728L, "备份数据库过大，已拒绝恢复。")
                ValidatedBackup(
                    manifest = parsed.manifest,
                    summary = inspection.summary,
                    databaseBytes = validatedBytes,
                    schemaVersion = inspection.schemaVersion,
                    licenseStateBytes = parsed.licenseStateBytes,
                )
            } finally {
                if (archive.exists()) {
                    archive.delete()
                }
                if (database.exists()) {
                    database.delete()
                }
                // Opening the database may leave SQLite -wal and -shm side files, so they are
                // removed as well.
                File("${database.absolutePath}-wal").delete()
                File("${database.absolutePath}-shm").delete()
            }
        }

    override suspend fun preparePendingRestore(backup: ValidatedBackup): RestorePreparedInfo =
        withContext(Dispatchers.IO) {
            writeGuard.requireWriteAccess()
            val directories = ensurePrivateDirectories(privateRootPath)
            val pendingFile = File(directories.root, "pending-restore.properties")
            // Only one restore may be pending. An existing marker blocks new ones until it is
            // consumed.
            check(!pendingFile.exists()) { "已有待恢复任务，请先完全关闭并重新打开软件。" }
            // The current database is backed up first. Because validation requires POS data, a
            // restore is refused when that safety backup fails validation.
            val safetyBackup = createPortableBackup()
            validatePortableBackup(safetyBackup.bytes)
            val safetyFile =
                uniqueFile(directories.recovery, "pre-restore-${timestamp(System.currentTimeMillis())}.rposbackup")
            safetyFile.writeBytesAtomically(safetyBackup.bytes)
            // Re-reads the written file so a short or corrupted write stops the restore before
            // staging.
            require(safetyFile.readBytes().sha256() == safetyBackup.bytes.sha256()) { "恢复前安全备份校验失败，已停止恢复。" }

            val staged = File(directories.staging, "restore-${UUID.randomUUID()}.sqlite")
            staged.writeBytesAtomically(backup.databaseBytes)
            val stagedHash =
                staged
                    .readBounded(
                        134_217_728L,
                        "暂存数据库过大。",
                    ).sha256()
            require(stagedHash == backup.databaseBytes.sha256()) { "暂存数据库校验失败，已停止恢复。" }
            inspectDatabase(staged, requirePosData = false)

            val properties =
                Properties().apply {
                    setProperty("state", "READY")
                    setProperty("stagedPath", staged.absolutePath)
                    setProperty("stagedSha256", stagedHash)
                    setProperty("safetyBackupPath", safetyFile.absolutePath)
                    setProperty("createdAt", System.currentTimeMillis().toString())
                    backup.licenseStateBytes?.let { licenseBytes ->
                        val stagedLicense =
                            File(directories.staging, "license-${UUID.randomUUID()}.properties")
                        stagedLicense.writeBytesAtomically(licenseBytes)
                        setProperty("stagedLicensePath", stagedLicense.absolutePath)
                        setProperty("stagedLicenseSha256", licenseBytes.sha256())
                    }
                }
            // The marker is written last, so it exists only after the staged files and hashes are
            // in place.
            pendingFile.writePropertiesAtomically(properties)
            RestorePreparedInfo(
                safetyBackupFileName = safetyFile.name,
                safetyBackupPath = safetyFile.absolutePath,
            )
        }
}
