/*
 * Opens the Room-backed PosDatabase once per process and caches it together with the outcome of
 * any pending backup restore. The restore step runs before the database is built, so restored
 * files are in place first. Later calls return the cached startup and ignore their arguments.
 */
package com.miriria.android

import android.content.Context
import androidx.room.Room
import com.miriria.shared.BackupRestoreBootstrap
import com.miriria.shared.PosDatabase
import com.miriria.shared.StartupRestoreReason
import com.miriria.shared.StartupRestoreResult
import com.miriria.shared.buildPosDatabase
import java.io.File

internal object AndroidDatabaseProvider {
    /**
     * The volatile read skips the lock once a value is cached, and the second check inside
     * synchronized stops two threads from both building the database.
     */
    @Volatile
    private var cached: AndroidDatabaseStartup? = null

    fun get(
        context: Context,
        databaseFile: File,
        backupRoot: File,
        canRestore: Boolean,
    ): AndroidDatabaseStartup = cached ?: synchronized(this) {
        cached ?: run {
            // Pending restores are only applied when writing is allowed; otherwise they are just reported.
            val restoreResult = if (canRestore) {
                // Also receives the path of the license state file under filesDir, so that file
                // can be restored along with the database.
                BackupRestoreBootstrap.applyPendingBeforeDatabaseOpen(
                    databasePath = databaseFile.absolutePath,
                    privateRootPath = backupRoot.absolutePath,
                    licenseStatePath = context.applicationContext
                        .filesDir
                        .resolve("license/license-state.properties")
                        .absolutePath,
                )
            } else if (BackupRestoreBootstrap.hasPendingRestore(backupRoot.absolutePath)) {
                StartupRestoreResult(
                    message = "检测到待恢复数据，但当前为只读模式，尚未应用。恢复正常使用后请重新启动软件。",
                    successful = false,
                    reason = StartupRestoreReason.RESTORE_PENDING,
                )
            } else {
                // Nothing is pending, so the result keeps StartupRestoreResult's default values.
                StartupRestoreResult()
            }
            AndroidDatabaseStartup(
                database = buildPosDatabase(
                    Room.databaseBuilder<PosDatabase>(
                        context.applicationContext,
                        databaseFile.absolutePath,
                    ),
                ),
                restoreResult = restoreResult,
            ).also { cached = it }
        }
    }
}
