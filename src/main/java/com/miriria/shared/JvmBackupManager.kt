/*
 * Builds, checks and stages portable backups of the app's SQLite database, with an optional
 * license-state file. JvmBackupManager takes a VACUUM INTO snapshot, inspects it, and hands the
 * bytes and a manifest to PortableBackupArchive. Validation reverses this: it parses the archive,
 * compares sizes and SHA-256 hashes with the manifest, then writes the database back to disk and
 * inspects it again. Preparing a restore first writes and verifies a safety backup of the current
 * data, then stages the chosen files and records their paths and hashes in a pending-restore
 * properties file. All steps share the work, validation, recovery, staging, rollback and failed
 * subdirectories under one private root.
 */
package com.miriria.shared

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.StandardCharsets
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Properties
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each public operation runs on Dispatchers.IO and creates the private directories first.
 * writeGuard is consulted only before staging a restore. A null licenseStatePath, or one that does
 * not name a file, leaves the license out of backups.
 */
class JvmBackupManager(
    private val databasePath: String,
    private val privateRootPath: String,
    private val sourcePlatform: String,
    private val appVersion: String,
    private val writeGuard: BusinessWriteGuard = AllowAllBusinessWriteGuard,
    private val licenseStatePath: String? = null,
) : BackupManager {
    /**
     * The live database is read only through a snapshot, so the archived bytes are the ones that
     * passed the integrity check and table inspection, not a file the app may still be writing.
     */
    override suspend fun createPortableBackup(): PortableBackup =
        withContext(Dispatchers.IO) {
            val directories = ensurePrivateDirectories(privateRootPath)
            // The random name keeps snapshots in work from colliding, which matters because
            // createConsistentSnapshot refuses a destination that already exists.
            val snapshot = File(directories.work, "snapshot-${UUID.randomUUID()}.sqlite")
            try {
                createConsistentSnapshot(File(databasePath), snapshot)
                // Migration is not allowed here, so the snapshot must already be at the current
                // schema. Validation on restore does allow it.
                val inspection = inspectDatabase(snapshot, allowMigration = false)
                // Database snapshot is capped at 128 MiB.
                val databaseBytes =
                    readBounded(
                        snapshot,
                        MAX_BACKUP_DATABASE_BYTES,
                        "数据库快照过大，无法创建备份。",
                    )
                // License state file is capped at 256 KiB.
                val licenseBytes =
                    licenseStatePath
                        ?.let { File(it) }
                        ?.takeIf { it.isFile }
                        ?.let {
                            // A license file that is present but over the cap aborts the whole
                            // backup; it is not silently dropped.
                            readBounded(
                                it,
                                262_144L,
                                "授权状态文件过大，无法创建备份。",
                            )
                        }
                // One timestamp feeds both the manifest and the suggested file name, so the two
                // agree.
                val createdAt = System.currentTimeMillis()
                // The sizes and hashes recorded here are what validatePortableBackup later checks.
                // When no license was read, the license fields are empty, zero and empty, and
                // manifestProperties then writes no license keys.
                val manifest =
                    BackupManifest(
                        backupFormatVersion = BACKUP_FORMAT_VERSION,
                        createdAt = createdAt,
                        appVersion = appVersion,
                        databaseSchemaVersion = inspection.schemaVersion,
                        sourcePlatform = sourcePlatform,
                        shopName = inspection.summary.shopName.ifBlank { "未设置店铺" },
                        databaseFileName = "database.sqlite",
                        databaseSize = databaseBytes.size.toLong(),
                        databaseSha256 = sha256(databaseBytes),
                        licenseStateFileName =
                            if (licenseBytes == null) {
                                ""
                            } else {
                                "license-state.properties"
                            },
                        licenseStateSize = licenseBytes?.size?.toLong() ?: 0L,
                        licenseStateSha256 = licenseBytes?.let(::sha256).orEmpty(),
                    )
                PortableBackup(
                    suggestedFileName = defaultBackupFileName(manifest.createdAt),
                    bytes =
                        PortableBackupArchive.create(
                            manifest = manifest,
                            databaseBytes = databaseBytes,
                            licenseStateBytes = licenseBytes,
                        ),
                    manifest = manifest,
                )
            } finally {
                // The snapshot file is removed whether or not the backup succeeded; only the bytes
                // in memory survive into PortableBackup.
                if (snapshot.exists()) {
                    snapshot.delete()
                }
            }
        }

    /**
     * The manifest is never trusted alone. Every recorded size and hash is compared, and the
     * database is written to a file so that SQLite itself checks its header, version, integrity
     * and tables.
     */
    override suspend fun validatePortableBackup(bytes: ByteArray): ValidatedBackup =
        withContext(Dispatchers.IO) {
            // Portable backup archives are capped at 160 MiB.
            require(bytes.size <= MAX_BACKUP_ARCHIVE_BYTES) { "备份文件过大，已拒绝读取。" }
            val directories = ensurePrivateDirectories(privateRootPath)
            // Random names in the validation directory let validations run without overwriting
            // each other's files.
            val archive =
                File(directories.validation, "selected-${UUID.randomUUID()}.rposbackup")
            val database = File(directories.validation, "database-${UUID.randomUUID()}.sqlite")
            try {
                writeBytesAtomically(archive, bytes)
                // The bytes make a round trip through disk before parsing, so parse receives the
                // bounded copy rather than the caller's array.
                val parsed = PortableBackupArchive.parse(readBounded(archive, MAX_BACKUP_ARCHIVE_BYTES, "备份文件过大，已拒绝读取。"))
                require(parsed.databaseBytes.size.toLong() == parsed.manifest.databaseSize) { "备份里的数据大小和说明文件记录的不一致。" }
                // The comparison ignores case because sha256 yields uppercase hex while the
                // manifest value may be in either case.
                require(sha256(parsed.databaseBytes).equals(parsed.manifest.databaseSha256, ignoreCase = true)) { "备份内容和记录对不上，这份文件可能已被改动过。" }
                // These license checks run only when the archive actually carried license bytes.
                parsed.licenseStateBytes?.let { license ->
                    require(parsed.manifest.licenseStateFileName == "license-state.properties") { "备份里的授权信息无效。" }
                    require(license.size.toLong() == parsed.manifest.licenseStateSize) { "备份里的授权信息大小和说明文件记录的不一致。" }
                    require(sha256(license).equals(parsed.manifest.licenseStateSha256, ignoreCase = true)) { "备份里的授权信息和记录对不上，可能已被改动过。" }
                }
                writeBytesAtomically(database, parsed.databaseBytes)
                // The header is checked before the driver opens the file, so a payload that is not
                // SQLite fails with a format message rather than a driver error.
                require(hasSqliteHeader(database)) { "备份里的数据文件已损坏，无法打开。" }
                // The file's own user_version is compared with the manifest before inspection,
                // because inspection with allowMigration may change that version.
                require(databaseSchemaVersion(database) == parsed.manifest.databaseSchemaVersion) { "备份里的数据版本和说明文件记录的不一致。" }
                val inspection = inspectDatabase(database, allowMigration = true)
                // The bytes are re-read after inspection so that the returned database matches the
                // file as it stands after inspectDatabase.
                val validatedBytes =
                    readBounded(database, MAX_BACKUP_DATABASE_BYTES, "备份数据库过大，已拒绝恢复。")
                ValidatedBackup(
                    manifest = parsed.manifest,
                    summary = inspection.summary,
                    databaseBytes = validatedBytes,
                    restoredSchemaVersion = inspection.schemaVersion,
                    licenseStateBytes = parsed.licenseStateBytes,
                )
            } finally {
                // On both success and failure this deletes the temporary archive and database,
                // plus any -wal and -shm files the driver left beside the database.
                if (archive.exists()) {
                    archive.delete()
                }
                if (database.exists()) {
                    database.delete()
                }
                File("${database.absolutePath}-wal").delete()
                File("${database.absolutePath}-shm").delete()
            }
        }

    /**
     * The order of steps matters. First the write guard is checked and the single pending slot is
     * confirmed free. Next a safety backup is made and proven restorable. Only then are the new
     * files staged, and the pending file is written last.
     */
    override suspend fun preparePendingRestore(backup: ValidatedBackup): RestorePreparedInfo =
        withContext(Dispatchers.IO) {
            writeGuard.requireWriteAccess()
            val directories = ensurePrivateDirectories(privateRootPath)
            val pendingFile = File(directories.root, "pending-restore.properties")
            // Only one restore can be pending at a time; a leftover pending file blocks every
            // further attempt until it is removed.
            check(!pendingFile.exists()) { "已有待恢复任务，请先完全关闭并重新打开软件。" }
            val safetyBackup = createPortableBackup()
            // The safety backup goes through the same validation as an imported backup, so if the
            // current data could not be restored, the process stops before anything is staged.
            validatePortableBackup(safetyBackup.bytes)
            val safetyFile =
                uniqueFile(directories.recovery, "pre-restore-${timestamp(System.currentTimeMillis())}.rposbackup")
            writeBytesAtomically(safetyFile, safetyBackup.bytes)
            // Reading the written file back and hashing it confirms the bytes reached disk intact
            // before anything is staged.
            require(sha256(safetyFile.readBytes()) == sha256(safetyBackup.bytes)) { "恢复前安全备份校验失败，已停止恢复。" }

            // The staged copy is hashed from disk and compared with the in-memory hash. stagedHash
            // is then recorded so that a changed staged file can be detected later.
            val staged = File(directories.staging, "restore-${UUID.randomUUID()}.sqlite")
            writeBytesAtomically(staged, backup.databaseBytes)
            val stagedHash =
                sha256(readBounded(
                        staged,
                        MAX_BACKUP_DATABASE_BYTES,
                        "暂存数据库过大。",
                    ))
            require(stagedHash == sha256(backup.databaseBytes)) { "暂存数据库校验失败，已停止恢复。" }
            // The staged file is inspected with migration disallowed, so it must already be at the
            // current schema version.
            inspectDatabase(staged, allowMigration = false)

            val properties =
                Properties().apply {
                    // These keys are the only record linking the staged files to this restore, and
                    // every path is stored as absolute.
                    setProperty("state", "READY")
                    setProperty("stagedPath", staged.absolutePath)
                    setProperty("stagedSha256", stagedHash)
                    setProperty("safetyBackupPath", safetyFile.absolutePath)
                    setProperty("createdAt", System.currentTimeMillis().toString())
                    // A license is staged only when the validated backup carried one; otherwise
                    // the stagedLicense keys are absent.
                    backup.licenseStateBytes?.let { licenseBytes ->
                        val stagedLicense =
                            File(directories.staging, "license-${UUID.randomUUID()}.properties")
                        writeBytesAtomically(stagedLicense, licenseBytes)
                        setProperty("stagedLicensePath", stagedLicense.absolutePath)
                        setProperty("stagedLicenseSha256", sha256(licenseBytes))
                    }
                }
            // This is written last and atomically, so a failure before this point leaves at most
            // orphaned staged files and no pending restore.
            writePropertiesAtomically(pendingFile, properties)
            RestorePreparedInfo(
                safetyBackupName = safetyFile.name,
                safetyBackupLocation = safetyFile.absolutePath,
            )
        }
}

/**
 * parseManifest accepts only these exact entry names for the database and license files.
 */
private const val LICENSE_ENTRY = "license-state.properties"
private const val DATABASE_ENTRY = "database.sqlite"
private const val MANIFEST_ENTRY = "manifest.properties"

private const val PENDING_FILE = "pending-restore.properties"
private const val RESULT_FILE = "last-restore-result.properties"

/**
 * inspectDatabase requires every one of these tables. Adding a name here makes any database
 * lacking that table fail both backup creation and validation.
 */
private val REQUIRED_TABLES = listOf(
    "app_metadata",
    "shop_settings",
    "operators",
    "dish_categories",
    "dishes",
    "combo_defs",
    "combo_items",
    "table_sections",
    "dining_tables",
    "queue_tickets",
    "pos_orders",
    "pos_order_items",
    "pos_order_payments",
    "order_refunds",
    "order_refund_splits",
    "members",
    "member_wallets",
    "member_top_ups",
    "member_wallet_transactions",
    "member_points",
    "member_point_transactions",
    "coupons",
    "coupon_redemptions",
    "reservations",
    "expenses",
    "shifts",
    "owner_operation_logs",
)

/**
 * The integrity check runs first, so a damaged database is never copied. VACUUM INTO then has
 * SQLite write a consistent, compacted copy from the open source.
 */
internal fun createConsistentSnapshot(source: File, destination: File) {
    require(source.isFile) { "正式数据库不存在，无法创建备份。" }
    require(!destination.exists()) { "临时快照文件已存在。" }
    BundledSQLiteDriver().open(source.absolutePath).use { connection ->
        require(connection.queryText("PRAGMA integrity_check") == "ok") {
            "当前数据库完整性检查失败，已停止备份。"
        }
        // The path sits inside a SQL string literal, so single quotes in it are doubled.
        connection.executeBackupSql("VACUUM INTO '${destination.absolutePath.replace("'", "''")}'")
    }
    // A missing or zero-length result means no copy was produced; a copy that exists is then
    // inspected without migration.
    require(destination.isFile && destination.length() > 0L) { "数据快照创建失败，本次备份未完成。" }
    inspectDatabase(destination, allowMigration = false)
}

/**
 * Checks size, header and integrity, refuses any schema other than 19, then returns the version
 * and a content summary.
 */
internal fun inspectDatabase(file: File, allowMigration: Boolean): DatabaseInspection {
    // The size range rules out empty files and anything over the database cap before SQLite opens
    // the file.
    require(file.length() in 1L..MAX_BACKUP_DATABASE_BYTES) { "数据库文件大小不符合安全限制。" }
    require(hasSqliteHeader(file)) { "备份里的数据文件格式不对，无法打开。" }
    BundledSQLiteDriver().open(file.absolutePath).use { connection ->
        require(connection.queryText("PRAGMA integrity_check") == "ok") {
            "备份里的数据有损坏，无法恢复。"
        }
        var version = connection.queryLong("PRAGMA user_version").toInt()
        // A newer schema is refused outright, whatever allowMigration says.
        require(version <= CURRENT_DATABASE_SCHEMA_VERSION) { "该备份由更高版本软件创建，请先升级软件后再恢复。" }
        if (version < CURRENT_DATABASE_SCHEMA_VERSION) {
            // An older schema passes this check only when migration is allowed and the version is
            // at least 1, so a version of 0 is refused.
            require(allowMigration && version in 1 until CURRENT_DATABASE_SCHEMA_VERSION) {
                "该数据库版本不受支持。"
            }
            // No migration steps exist for schemas before 19, so an older database is refused.
            while (version < CURRENT_DATABASE_SCHEMA_VERSION) {
                error("该数据库版本不受支持。")
                version += 1
                connection.executeBackupSql("PRAGMA user_version = $version")
            }
            require(connection.queryText("PRAGMA integrity_check") == "ok") {
                "旧版数据库迁移后完整性检查失败。"
            }
        }
        // The table names are placed into SQL directly and come only from the fixed
        // REQUIRED_TABLES list. Each name must match exactly one table row in sqlite_master.
        REQUIRED_TABLES.forEach { table ->
            require(
                connection.queryLong(
                    "SELECT COUNT(*) FROM sqlite_master " +
                        "WHERE type='table' AND name='$table'",
                ) == 1L,
            ) {
                "备份缺少必要数据表：$table。这份备份不完整，恢复后部分功能可能打不开，建议换一份完整的备份。"
            }
        }
        // The shop name comes from the shop_settings row with id 1, and COALESCE supplies a
        // default label when that row is missing. The paid-order count includes PAID and both
        // refunded statuses.
        val summary = BackupDataSummary(
            shopName = connection.queryText(
                "SELECT COALESCE((SELECT shop_name FROM shop_settings WHERE id = 1 LIMIT 1), '未设置店铺')",
            ),
            categoryCount = connection.queryLong("SELECT COUNT(*) FROM dish_categories"),
            dishCount = connection.queryLong("SELECT COUNT(*) FROM dishes"),
            tableCount = connection.queryLong("SELECT COUNT(*) FROM dining_tables"),
            paidOrderCount = connection.queryLong(
                "SELECT COUNT(*) FROM pos_orders WHERE status IN ('PAID', 'REFUNDED', 'PARTIALLY_REFUNDED')",
            ),
            reservationCount = connection.queryLong("SELECT COUNT(*) FROM reservations"),
            memberCount = connection.queryLong("SELECT COUNT(*) FROM members"),
            expenseCount = connection.queryLong("SELECT COUNT(*) FROM expenses"),
            refundCount = connection.queryLong("SELECT COUNT(*) FROM order_refunds"),
            walletCount = connection.queryLong("SELECT COUNT(*) FROM member_wallets"),
            topUpCount = connection.queryLong("SELECT COUNT(*) FROM member_top_ups"),
            walletTransactionCount = connection.queryLong("SELECT COUNT(*) FROM member_wallet_transactions"),
        )
        return DatabaseInspection(version, summary)
    }
}

/**
 * License keys are written only when a license file name is set, so parseManifest reads a
 * license-free manifest back with an empty name, size 0 and an empty hash.
 */
internal fun manifestProperties(manifest: BackupManifest): ByteArray {
    val properties = Properties().apply {
        setProperty("backupFormatVersion", manifest.backupFormatVersion.toString())
        setProperty("createdAt", manifest.createdAt.toString())
        setProperty("appVersion", manifest.appVersion)
        setProperty("databaseSchemaVersion", manifest.databaseSchemaVersion.toString())
        setProperty("sourcePlatform", manifest.sourcePlatform)
        setProperty("shopName", manifest.shopName)
        setProperty("databaseFileName", manifest.databaseFileName)
        setProperty("databaseSize", manifest.databaseSize.toString())
        setProperty("databaseSha256", manifest.databaseSha256)
        if (manifest.licenseStateFileName.isNotBlank()) {
            setProperty("licenseStateFileName", manifest.licenseStateFileName)
            setProperty("licenseStateSize", manifest.licenseStateSize.toString())
            setProperty("licenseStateSha256", manifest.licenseStateSha256)
        }
    }
    // The writer is closed inside the outer use so that its buffered characters are flushed before
    // toByteArray reads the stream.
    return ByteArrayOutputStream().use { stream ->
        OutputStreamWriter(stream, StandardCharsets.UTF_8).use { writer ->
            properties.store(writer, null)
        }
        stream.toByteArray()
    }
}

/**
 * This checks that each key is present and well formed, but not that it matches the archive
 * contents; that matching happens in validatePortableBackup.
 */
internal fun parseManifest(bytes: ByteArray): BackupManifest {
    require(bytes.size <= MAX_BACKUP_MANIFEST_BYTES) { "备份说明文件超过安全限制。" }
    val properties = Properties()
    InputStreamReader(ByteArrayInputStream(bytes), StandardCharsets.UTF_8).use { reader ->
        properties.load(reader)
    }
    val backupFormatVersion = properties.requireManifestValue("backupFormatVersion").toIntOrNull()
        ?: throw IllegalArgumentException("备份说明文件的格式版本无效。")
    // Format versions from 1 up to the current one are accepted; any later version is refused.
    require(backupFormatVersion in 1..BACKUP_FORMAT_VERSION) {
        "未知备份格式版本，当前软件无法读取。"
    }
    val databaseSchemaVersion = properties.requireManifestValue("databaseSchemaVersion").toIntOrNull()
        ?: throw IllegalArgumentException("备份说明文件里的数据版本无效。")
    // Older schemas pass this check; whether they can be opened is decided later by
    // inspectDatabase.
    require(databaseSchemaVersion <= CURRENT_DATABASE_SCHEMA_VERSION) { "该备份由更高版本软件创建，请先升级软件后再恢复。" }
    val databaseFileName = properties.requireManifestValue("databaseFileName")
    require(databaseFileName == DATABASE_ENTRY) { "备份说明文件里的数据文件名不对。" }
    val databaseSize = properties.requireManifestValue("databaseSize").toLongOrNull()
        ?: throw IllegalArgumentException("备份说明文件里的数据大小无效。")
    require(databaseSize in 1L..MAX_BACKUP_DATABASE_BYTES) { "备份说明文件里的数据大小超过安全限制。" }
    val databaseSha = properties.requireManifestValue("databaseSha256")
    // A SHA-256 digest is 64 hex characters; the value is converted to uppercase when the manifest
    // is built below.
    require(Regex("[0-9A-Fa-f]{64}").matches(databaseSha)) { "备份说明文件里的数据校验值不对。" }
    val licenseFileName = properties.getProperty("licenseStateFileName").orEmpty()
    // An unparsable license size becomes 0, which the range check below rejects whenever a license
    // name is present.
    val licenseSize = properties.getProperty("licenseStateSize")?.toLongOrNull() ?: 0L
    val licenseSha = properties.getProperty("licenseStateSha256").orEmpty()
    // When there is no license name, the license size and hash are not checked at all.
    if (licenseFileName.isNotBlank()) {
        require(licenseFileName == LICENSE_ENTRY) { "备份说明文件里的授权文件名不对。" }
        require(licenseSize in 1L..262_144L) { "备份说明文件里的授权信息大小超过安全限制。" }
        require(Regex("[0-9A-Fa-f]{64}").matches(licenseSha)) { "备份说明文件里的授权校验值不对。" }
    }
    return BackupManifest(
        backupFormatVersion = backupFormatVersion,
        createdAt = properties.requireManifestValue("createdAt").toLongOrNull()
            ?: throw IllegalArgumentException("备份说明文件里的备份时间无效。"),
        appVersion = properties.requireManifestValue("appVersion"),
        databaseSchemaVersion = databaseSchemaVersion,
        sourcePlatform = properties.requireManifestValue("sourcePlatform"),
        shopName = properties.requireManifestValue("shopName"),
        databaseFileName = databaseFileName,
        databaseSize = databaseSize,
        databaseSha256 = databaseSha.uppercase(),
        licenseStateFileName = licenseFileName,
        licenseStateSize = licenseSize,
        licenseStateSha256 = licenseSha.uppercase(),
    )
}

/**
 * Blank values count as missing.
 */
private fun Properties.requireManifestValue(name: String): String =
    getProperty(name)?.takeIf(String::isNotBlank)
        ?: throw IllegalArgumentException("备份说明文件缺少必要信息：$name。")

/**
 * Creates the root and six subdirectories, reusing any that already exist. A path that exists as a
 * plain file fails the check.
 */
internal fun ensurePrivateDirectories(path: String): PrivateDirectories {
    val root = File(path).absoluteFile
    val directories = PrivateDirectories(
        root = root,
        work = File(root, "work"),
        validation = File(root, "validation"),
        recovery = File(root, "recovery"),
        staging = File(root, "staging"),
        rollback = File(root, "rollback"),
        failed = File(root, "failed"),
    )
    listOf(
        directories.root,
        directories.work,
        directories.validation,
        directories.recovery,
        directories.staging,
        directories.rollback,
        directories.failed,
    ).forEach { directory ->
        check(directory.isDirectory || directory.mkdirs()) {
            "无法创建备份私有目录：${directory.absolutePath}"
        }
    }
    return directories
}

/**
 * Moves the database and each side file into destinationDirectory under its own name, skipping any
 * that do not exist.
 */
internal fun moveDatabaseFamily(database: File, destinationDirectory: File) {
    databaseFamily(database).forEach { file ->
        if (file.exists()) moveFile(file, File(destinationDirectory, file.name))
    }
}

/**
 * Whatever database files are present are first moved into a new failed-restore directory, and
 * then each file found in rollback is moved back into place. The failed copy is not deleted here,
 * and a side file missing from rollback stays missing.
 */
internal fun restoreRollback(database: File, rollback: File, failedRoot: File) {
    val failedGeneration = File(failedRoot, "failed-restore-${timestamp(System.currentTimeMillis())}-${UUID.randomUUID()}")
    // The random suffix makes this directory new, so mkdirs returning false means it could not be
    // created.
    check(failedGeneration.mkdirs())
    databaseFamily(database).forEach { file ->
        if (file.exists()) moveFile(file, File(failedGeneration, file.name))
    }
    databaseFamily(database).forEach { file ->
        rollback.resolve(file.name).takeIf(File::exists)?.let { moveFile(it, file) }
    }
}

// The database file together with its WAL, shared-memory and lock side files.
private fun databaseFamily(database: File) = listOf(
    database,
    File("${database.absolutePath}-wal"),
    File("${database.absolutePath}-shm"),
    File("${database.absolutePath}.lck"),
)

/**
 * The bytes go to a temporary file, are synced to disk, and are then moved onto the target. When
 * the move is atomic, a reader sees either the old target or the complete new bytes.
 */
internal fun writeBytesAtomically(target: File, bytes: ByteArray) {
    require(bytes.size <= MAX_BACKUP_ARCHIVE_BYTES)
    val directory = target.absoluteFile.parentFile ?: throw IllegalArgumentException("目标文件缺少父目录。")
    check(directory.isDirectory || directory.mkdirs())
    // The temporary file sits in the same directory so the final move stays on one file system.
    // The leading dot and random part keep it distinct from the real files.
    val temporary = File(directory, ".${target.name}.${UUID.randomUUID()}.tmp")
    try {
        FileOutputStream(temporary).use { stream ->
            stream.write(bytes)
            stream.flush()
            // sync forces the bytes onto the device before the move publishes them.
            stream.fd.sync()
        }
        moveFile(temporary, target)
    } finally {
        // Deletes the temporary file only if the move did not take it.
        if (temporary.exists()) temporary.delete()
    }
}

internal fun writePropertiesAtomically(target: File, properties: Properties) {
    val bytes = ByteArrayOutputStream().use { stream ->
        OutputStreamWriter(stream, StandardCharsets.UTF_8).use { writer ->
            properties.store(writer, null)
        }
        stream.toByteArray()
    }
    writeBytesAtomically(target, bytes)
}

/**
 * Throws if the file is missing or unreadable; consumeStartupResult catches this.
 */
internal fun readProperties(file: File): Properties {
    val properties = Properties()
    InputStreamReader(file.inputStream(), StandardCharsets.UTF_8).use(properties::load)
    return properties
}

/**
 * renameTo is tried first. If that fails, Files.move with ATOMIC_MOVE is tried, and a plain move
 * is the last resort when the file system cannot move atomically. The plain move has no
 * REPLACE_EXISTING option, so it throws if the target already exists.
 */
internal fun moveFile(source: File, target: File) {
    val directory = target.absoluteFile.parentFile ?: throw IllegalArgumentException("目标文件缺少父目录。")
    check(directory.isDirectory || directory.mkdirs())
    if (source.renameTo(target)) return
    try {
        Files.move(source.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
    } catch (_: AtomicMoveNotSupportedException) {
        Files.move(source.toPath(), target.toPath())
    }
}

/**
 * This is best effort: a missing source is ignored, and any move failure is swallowed by
 * runCatching.
 */
internal fun moveAside(source: File, target: File) {
    if (source.exists()) runCatching { moveFile(source, target) }
}

/**
 * Returns the recorded message and success flag, then deletes the file so the result is reported
 * once. A missing file gives a default result. An unreadable file gives a fixed failure message,
 * and because delete is never reached, the file stays in place. A missing successful key parses as
 * false.
 */
internal fun consumeStartupResult(resultFile: File): StartupRestoreResult {
    if (!resultFile.isFile) return StartupRestoreResult()
    return try {
        val properties = readProperties(resultFile)
        StartupRestoreResult(
            properties.getProperty("message"),
            java.lang.Boolean.parseBoolean(properties.getProperty("successful")),
        ).also { resultFile.delete() }
    } catch (_: Throwable) {
        StartupRestoreResult("无法读取上次恢复结果，当前数据未受影响。", false)
    }
}

/**
 * Numbering starts at 1 and assumes the name ends in .rposbackup. For example, if a.rposbackup and
 * a-1.rposbackup both exist, a-2.rposbackup is returned.
 */
internal fun uniqueFile(directory: File, name: String): File {
    var candidate = File(directory, name)
    var suffix = 1
    while (candidate.exists()) {
        candidate = File(directory, "${name.removeSuffix(".rposbackup")}-${suffix++}.rposbackup")
    }
    return candidate
}

/**
 * Names shown to the user use minute precision, while timestamp adds seconds for internal file
 * names. Both use the system default time zone.
 */
internal fun defaultBackupFileName(createdAt: Long): String =
    "MiriRia-backup-${backupTimestamp(createdAt)}.rposbackup"

private fun backupTimestamp(epochMillis: Long): String =
    DateTimeFormatter.ofPattern("yyyyMMdd-HHmm")
        .withZone(ZoneId.systemDefault())
        .format(Instant.ofEpochMilli(epochMillis))

internal fun timestamp(epochMillis: Long): String =
    DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")
        .withZone(ZoneId.systemDefault())
        .format(Instant.ofEpochMilli(epochMillis))

/**
 * Compares the first 16 bytes with SQLite's fixed header string, which ends in a NUL byte. A file
 * shorter than that, or a short first read, returns false.
 */
internal fun hasSqliteHeader(file: File): Boolean = file.inputStream().use { stream ->
    val expected = "SQLite format 3\u0000".toByteArray(StandardCharsets.US_ASCII)
    val actual = ByteArray(expected.size)
    stream.read(actual) == actual.size && actual.contentEquals(expected)
}

/**
 * Opens the file with the bundled driver only to read user_version, and does not check the header
 * first.
 */
internal fun databaseSchemaVersion(file: File): Int =
    BundledSQLiteDriver().open(file.absolutePath).use { connection ->
        connection.queryLong("PRAGMA user_version").toInt()
    }

/**
 * %02X turns every byte, negative ones included, into two uppercase hex digits, so the result is
 * always 64 characters.
 */
internal fun sha256(bytes: ByteArray): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(bytes)
    return digest.joinToString("") { "%02X".format(it) }
}

/**
 * The length check rejects an oversized file before it is opened, and the stream version enforces
 * the limit again while reading in case the file grows.
 */
internal fun readBounded(file: File, limit: Long, message: String): ByteArray {
    require(file.length() <= limit) { message }
    return file.inputStream().use { input -> readBounded(input, limit, message) }
}

/**
 * Reads in 32 KiB chunks and fails as soon as the running total passes limit, so at most one
 * buffer beyond the limit is read. An empty stream returns an empty array.
 */
internal fun readBounded(input: InputStream, limit: Long, message: String): ByteArray {
    val output = ByteArrayOutputStream()
    val buffer = ByteArray(32 * 1024)
    var total = 0L
    while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        total += read
        require(total <= limit) { message }
        output.write(buffer, 0, read)
    }
    return output.toByteArray()
}

/**
 * Rejects blank names, names starting with a slash or backslash, any backslash at all, and any
 * empty or .. segment. For example, a/b passes, while a//b, /a and ../a fail.
 */
internal fun isSafeEntryName(name: String): Boolean =
    name.isNotBlank() &&
        !name.startsWith('/') &&
        !name.startsWith('\\') &&
        !name.contains('\\') &&
        name.split('/').none { it == ".." || it.isEmpty() }

/**
 * Steps once and ignores the result, which suits statements that return no row.
 */
private fun SQLiteConnection.executeBackupSql(sql: String) {
    prepare(sql).use { statement -> statement.step() }
}

/**
 * check fails when the query returns no row; only the first column of the first row is read.
 */
private fun SQLiteConnection.queryLong(sql: String): Long =
    prepare(sql).use { statement ->
        check(statement.step())
        statement.getLong(0)
    }

/**
 * Like queryLong, this throws if no row comes back and reads only the first column as text.
 */
private fun SQLiteConnection.queryText(sql: String): String =
    prepare(sql).use { statement ->
        check(statement.step())
        statement.getText(0)
    }
