/*
 * Tests the encrypted portable backup against a real Room database file kept in a temp directory.
 * A typical test fills the database through posDao, creates and validates a backup with an
 * EncryptedBackupManager that wraps a JvmBackupManager, then stages a restore.
 * BackupRestoreBootstrap applies that staged restore from the file paths alone, before the
 * database is reopened. Other tests check that tampered bytes, a different key directory,
 * non-backup bytes and a pre-19 schema are refused, that automatic backups keep seven files, and
 * that staging a restore is refused under an expired trial licence. The temp dir, the database
 * path and the private backup root are shared by every helper in a test.
 */
package com.miriria.shared

import androidx.room.Room
import androidx.sqlite.driver.bundled.BundledSQLiteDriver
import androidx.sqlite.execSQL
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own temp
     * directory, database file and backup root.
     */
    private val dir: File = Files.createTempDirectory("backup").toFile()
    private val databaseFile = File(dir, "pos.db")
    /**
     * The restore is staged under this root, and hasPendingRestore and
     * applyPendingBeforeDatabaseOpen read it by path.
     */
    private val privateRoot = File(dir, "backup-system")

    private fun openDatabase() = buildPosDatabase(
        Room.databaseBuilder<PosDatabase>(RuntimeEnvironment.getApplication(), databaseFile.absolutePath),
    )

    /**
     * Each call inserts its own category first, then one dish at 1800 cents in it, so one call
     * adds exactly one dish to the backup summary.
     */
    private suspend fun PosDatabase.addDish(name: String) {
        val category = posDao().insertCategory(DishCategoryEntity(name = "热菜$name", sortOrder = 1))
        posDao().insertDish(DishEntity(categoryId = category, name = name, priceCents = 1800, sortOrder = 1))
    }

    /**
     * The key directory defaults to the shared temp dir. Passing another directory gives a manager
     * that the test expects to refuse backups made with the default one.
     */
    private fun manager(guard: BusinessWriteGuard = AllowAllBusinessWriteGuard, keyDir: File = dir) =
        EncryptedBackupManager(
            JvmBackupManager(databaseFile.absolutePath, privateRoot.absolutePath, "Android", "1.32.0", guard),
            keyDir,
        )

    /**
     * Returns whatever the block threw, or null if it finished normally. Callers then check the
     * exception's type or message.
     */
    private inline fun refused(block: () -> Unit): Throwable? = runCatching(block).exceptionOrNull()

    @Test
    fun encryptedBackupIsRestoredBeforeTheDatabaseOpens() = runBlocking {
        // Order matters in this test: the backup holds only the first dish, the second dish is
        // added afterwards, and the reopened database must show only the first one.
        val database = openDatabase()
        database.addDish("宫保鸡丁")
        val backups = manager()
        val backup = backups.createPortableBackup()
        assertTrue(backup.suggestedFileName.endsWith(".rposbackup"))
        val validated = backups.validatePortableBackup(backup.bytes)
        assertEquals(1L, validated.summary.dishCount)
        assertEquals(CURRENT_DATABASE_SCHEMA_VERSION, validated.restoredSchemaVersion)

        database.addDish("鱼香肉丝")
        val prepared = backups.preparePendingRestore(validated)
        // preparePendingRestore writes a safety copy of the current database before anything is
        // replaced, and the test checks that the file exists.
        assertTrue(File(prepared.safetyBackupLocation).isFile)
        // The database is closed before the bootstrap runs, as happens at app start before Room
        // opens the file.
        database.close()

        val result = BackupRestoreBootstrap.applyPendingBeforeDatabaseOpen(databaseFile.absolutePath, privateRoot.absolutePath)
        assertTrue(result.message, result.successful)
        val reopened = openDatabase()
        assertEquals(listOf("宫保鸡丁"), reopened.posDao().observeDishes().first().map { it.name })
        reopened.close()
        // A second call with nothing staged returns the default StartupRestoreResult, so a staged
        // restore is applied once.
        assertEquals(StartupRestoreResult(), BackupRestoreBootstrap.applyPendingBeforeDatabaseOpen(databaseFile.absolutePath, privateRoot.absolutePath))
    }

    @Test
    fun corruptedForeignOrOldFilesAreRefused() = runBlocking {
        val database = openDatabase()
        database.addDish("宫保鸡丁")
        val bytes = manager().createPortableBackup().bytes
        database.close()
        // Adds one to the middle byte of a copy. For example, 0x7F wraps to -128 through toByte.
        // The original bytes stay intact for the next checks.
        val corrupted = bytes.copyOf().also { it[it.size / 2] = (it[it.size / 2] + 1).toByte() }
        assertTrue(refused { runBlocking { manager().validatePortableBackup(corrupted) } } is IllegalArgumentException)
        val otherKeys = File(dir, "other-device").apply { mkdirs() }
        assertTrue(refused { runBlocking { manager(keyDir = otherKeys).validatePortableBackup(bytes) } } is IllegalArgumentException)
        assertTrue(refused { runBlocking { manager().validatePortableBackup("not a backup".toByteArray()) } } is IllegalArgumentException)

        // A database older than schema 19 has no migration path.
        val old = File(dir, "old.db")
        // Builds a bare SQLite file with user_version 18, one below the oldest supported schema.
        // inspectDatabase must refuse it even with allowMigration.
        BundledSQLiteDriver().open(old.absolutePath).use {
            it.execSQL("CREATE TABLE t(x)")
            it.execSQL("PRAGMA user_version = 18")
        }
        assertEquals("该数据库版本不受支持。", refused { inspectDatabase(old, allowMigration = true) }?.message)
    }

    @Test
    fun automaticBackupKeepsTheNewestSeven() = runBlocking {
        openDatabase().apply { addDish("宫保鸡丁") }.close()
        val target = File(dir, "backups").apply { mkdirs() }
        // Eight stale files get modification times of 1,000,000 ms times their index, so old-1 is
        // the oldest and old-8 the newest.
        val old = (1..8).map { index ->
            File(target, "old-$index.rposbackup").apply { writeText("x"); setLastModified(1_000_000L * index) }
        }
        val auto = AutoBackupManager(manager(), dir, target)
        // Today's backup makes nine files. Keeping seven deletes the two oldest, old-1 and old-2.
        // A second call on the same day returns null.
        val status = auto.backupIfNeededToday()!!
        val kept = target.listFiles()!!.map { it.name }.toSet()
        assertEquals(7, kept.size)
        assertTrue(status.lastBackupFileName in kept)
        assertFalse(old[0].exists() || old[1].exists())
        assertNull(auto.backupIfNeededToday())
    }

    @Test
    fun restoreIsRefusedWhileReadOnly() = runBlocking {
        val database = openDatabase()
        database.addDish("宫保鸡丁")
        // now is captured by the licence's time provider, so moving it moves the licence clock.
        var now = 1_750_000_000_000L
        val license = JvmLicenseService(File(dir, "license.properties"), "AND|device-1", timeProvider = { now })
        license.startTrialIfNeeded()
        val backups = manager(LicenseBusinessWriteGuard(license))
        val validated = backups.validatePortableBackup(backups.createPortableBackup().bytes)
        // Moves the clock 31 days past the trial start, beyond the 30-day trial, so refresh
        // switches the licence to read-only.
        now += 31L * 24 * 60 * 60 * 1000
        license.refresh()
        assertTrue(refused { runBlocking { backups.preparePendingRestore(validated) } } is ReadOnlyModeException)
        assertFalse(BackupRestoreBootstrap.hasPendingRestore(privateRoot.absolutePath))
        database.close()
    }
}
